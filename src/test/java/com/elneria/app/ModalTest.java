/*
 * Drives the modal bridge handlers, namely alert, confirm, pending dialog, toast and bottom menu.
 * It checks the dialogs and popups they show and the callbacks the page gets when they close.
 * Dialogs are taken from ShadowDialog's latest dialog, and popups from the application shadow's
 * latest popup window. The confirm helper opens a confirm and closes it one of three ways, and the
 * bottom-menu tests also check the window dimming and the colour of a pressed row.
 */
package com.elneria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elneria.app.Event.ModalBottomMenuEvent;
import com.elneria.app.Extend.View.PendingDialogView;
import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ModalTest extends AppTest {
    /**
     * Reads the text of a TextView inside the dialog.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Opens a confirm and closes it with the given button (0: back key). */
    static void confirm(BridgeWebView web, int button) {
        assertEquals("1", call(web, "modalConfirm", "{\"message\":\"Sure?\",\"okVal\":\"Yes\",\"cancelVal\":\"No\"}"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Sure?", text(d, R.id.showMessage));
        // Button 0 cancels the dialog as the back key would. The asserts count it as a cancel,
        // like the cancel button.
        if (button == 0) {
            d.cancel();
        } else {
            d.findViewById(button).performClick();
        }
        // Lets the posted callback reach the page before the dialog state and counts are read.
        idle();
        assertFalse(d.isShowing());
    }

    /** Alert → alertOkCallback, confirm ok/cancel, pending start/update/close; an update after the close does not block the next start. */
    @Test
    public void dialogs() {
        MainView main = start("{}");
        BridgeWebView web = web(main);
        assertEquals("1", call(web, "modalAlert", "{\"message\":\"Hello\",\"okVal\":\"OK\"}"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Hello", text(alert, R.id.showMessage));
        assertEquals("OK", text(alert, R.id.buttonConfirm));
        alert.findViewById(R.id.buttonConfirm).performClick();
        idle();
        assertFalse(alert.isShowing());
        assertEquals(1, pageGot("alertOkCallback").size());

        confirm(web, R.id.buttonConfirm);
        confirm(web, 0);
        confirm(web, R.id.cancel);
        // Of the three confirms (ok, back key, cancel), one counts as ok and two as cancel.
        assertEquals(1, pageGot("confirmOkCallback").size());
        assertEquals(2, pageGot("confirmCancelCallback").size());

        call(web, "modalPendingStart", "{\"message\":\"Wait\"}");
        Dialog pending = ShadowDialog.getLatestDialog();
        // The pending message is shown in a PendingDialogView, not in the alert layout.
        assertTrue(pending instanceof PendingDialogView);
        assertTrue(pending.isShowing());
        assertEquals("Wait", text(pending, R.id.message));
        call(web, "modalPendingUpdate", "{\"message\":\"More\"}");
        assertEquals("More", text(pending, R.id.message));
        call(web, "modalPendingClose", "");
        assertFalse(pending.isShowing());
        // An update after the close must not reopen the dialog. The next start builds a new dialog
        // with its own message.
        call(web, "modalPendingUpdate", "{\"message\":\"Late\"}");
        call(web, "modalPendingStart", "{\"message\":\"Again\"}");
        assertNotSame(pending, ShadowDialog.getLatestDialog());
        assertEquals("Again", text(ShadowDialog.getLatestDialog(), R.id.message));
    }

    /** Toast; bottom menu → modalBottomClickCallback with the item or "cancel". */
    @Test
    public void toastAndBottomMenu() {
        MainView main = start("{}");
        BridgeWebView web = web(main);
        call(web, "modalToast", "{\"message\":\"Hi\",\"long\":true}");
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        // long true gives LENGTH_LONG.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // Runs with pick 1 and then pick -1. The first round picks row "B" and the second taps
        // cancel, so the page receives ["B", "cancel"] in that order.
        for (int pick = 1; pick >= -1; pick -= 2) {
            assertEquals("1", call(web, "modalBottomMenu", "{\"title\":\"Pick\",\"list\":[\"A\",\"B\"]}"));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // While the menu shows, the window alpha is 0.5. After the menu closes it is back to
            // 1.
            assertEquals(0.5f, main.getWindow().getAttributes().alpha, 0.01);
            if (pick < 0) {
                popup.getContentView().findViewById(R.id.cancel).performClick();
            } else {
                ListView list = (ListView) popup.getContentView().findViewById(R.id.list);
                // A row view from the adapter stands in for the tapped row, with position and id
                // both set to pick.
                list.performItemClick(list.getAdapter().getView(pick, null, list), pick, pick);
            }
            idle();
            assertFalse(popup.isShowing());
            assertEquals(1f, main.getWindow().getAttributes().alpha, 0.01);
        }
        assertEquals(Arrays.asList("B", "cancel"), pageGot("modalBottomClickCallback"));
    }

    /** A bottom menu built with its setters shows its title; in a scrolled list the touched row is pressed, and lifting reports it. */
    @Test
    public void bottomMenuBySettersScrolled() {
        MainView main = start("{}");
        JSONArray items = new JSONArray();
        for (int i = 0; i < 40; i++) {
            items.put("I" + i);
        }
        // Built with the setters rather than from page JSON, then shown by execute.
        new ModalBottomMenuEvent(main, main, web(main)).setCancel("No").setOptions(items).setTitle("Pick").execute();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Pick", ((TextView) content.findViewById(R.id.title)).getText().toString());
        ListView list = (ListView) content.findViewById(R.id.list);
        idle();
        // The manual measure and layout at the list's current size apply the selection, so row 20
        // is first on screen.
        list.setSelection(20);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(20, list.getFirstVisiblePosition());
        // Child 1 is position 21, so the touch lands on "I21".
        View row = list.getChildAt(1);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
        // On down the touched row turns 0xFFF3F3F3, and it is white again after up.
        assertEquals(0xFFF3F3F3, ((ColorDrawable) row.getBackground()).getColor());
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, row.getTop() + 5, 0));
        idle();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(Arrays.asList("I21"), pageGot("modalBottomClickCallback"));
    }
}

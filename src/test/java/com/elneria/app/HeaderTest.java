/*
 * Checks how the header, built from one shared config, looks in the main activity and what its
 * taps and bridge calls send to the page. CFG turns every header part on, and its three footer
 * tabs differ only in their search overrides, so the triggerFooter bridge call moves the header
 * centre from search to segment and title. The helpers read views out of the current tab's view
 * and rows out of the latest popup window. What the page received is checked through the callback
 * records of the base class.
 */
package com.elneria.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class HeaderTest extends AppTest {
    /**
     * Written with single quotes to avoid escaping, then turned into JSON by replace. Tab 1 adds
     * inputClick to the search, and tab 2 hides the search so the segment takes the centre.
     */
    static final String CFG = ("{'header':{'bg':{'color':'#FF112233'},'back':{'show':true,'type':'click'},"
            + "'right':{'show':true,'text':'R','event':{'type':'click'}},'title':{'name':'T'},'bubble':{'show':true,'text':'3'},"
            + "'segment':{'show':true,'list':[{'name':'S0','value':'0'},{'name':'S1','value':'1'}]},"
            + "'search':{'show':true,'select':true,'selectList':[{'name':'Goods'},{'name':'Shops'}]}},"
            + "'footer':{'show':true,'list':[{'url':'http://127.0.0.1/0'},"
            + "{'url':'http://127.0.0.1/1','header':{'search':{'inputClick':true}}},"
            + "{'url':'http://127.0.0.1/2','header':{'search':{'show':false}}}]}}").replace('\'', '"');

    /**
     * Looks the id up in the current tab's view, so after a triggerFooter call it reads the newly
     * selected tab.
     */
    static View v(MainView m, int id) {
        return tab(m).getView().findViewById(id);
    }

    /** The centre of the header: search, segment, title visibility. */
    static void centre(MainView m, int search, int segment, int title) {
        assertEquals(search, v(m, R.id.headerSearch).getVisibility());
        assertEquals(segment, v(m, R.id.headerSegment).getVisibility());
        assertEquals(title, v(m, R.id.headerTitle).getVisibility());
    }

    /**
     * The rows are the children of the content view of the latest popup the application shadow
     * recorded. For the search select, row 1 is "Shops".
     */
    static ViewGroup popupRows() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ViewGroup) popup.getContentView();
    }

    /**
     * The handler's "data" is itself a JSON string, so it is parsed a second time.
     */
    static JSONObject lastData(String handler) throws Exception {
        return new JSONObject(last(handler).getString("data"));
    }

    /** Search wins over segment and title; background, back/right clicks, search select and Enter, bubble, right menu. */
    @Test
    public void headerCallbacks() throws Exception {
        MainView main = start(CFG);
        BridgeWebView web = web(main);
        // Search, segment and title are all shown in the config, but only search is visible.
        centre(main, View.VISIBLE, View.GONE, View.GONE);
        assertEquals(0xFF112233, ((ColorDrawable) v(main, R.id.headerWrap).getBackground()).getColor());
        v(main, R.id.headerBack).performClick();
        v(main, R.id.headerRight).performClick();
        // Back sends an empty string, and right sends its event type, "click".
        assertEquals(Arrays.asList(""), pageGot("headerBackClickCallback"));
        assertEquals(Arrays.asList("click"), pageGot("headerRightClickCallback"));

        v(main, R.id.headerSearchSelect).performClick();
        // Choosing row 1 changes the select label to that row's name.
        popupRows().getChildAt(1).performClick();
        assertEquals("Shops", ((TextView) v(main, R.id.headerSearchSelectText)).getText().toString());
        assertEquals("1", call(web, "setHeaderSearchWord", "{\"word\":\"shoes\"}"));
        // Enter sends the word set through the bridge, with the selected index and item from the
        // earlier pick.
        v(main, R.id.headerSearchInput).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        JSONObject go = lastData("headerSearchGoCallback");
        assertEquals("shoes", go.getString("word"));
        assertEquals(1, go.getInt("index"));
        assertEquals("Shops", go.getJSONObject("item").getString("name"));
        call(web, "setHeaderSearchSelected", "{\"index\":0}");
        assertEquals("Goods", ((TextView) v(main, R.id.headerSearchSelectText)).getText().toString());

        assertEquals(View.VISIBLE, v(main, R.id.headerBubble).getVisibility());
        assertEquals("3", call(web, "getBubbleText", ""));
        // setBubbleText takes the raw text, not a JSON object.
        call(web, "setBubbleText", "5");
        assertEquals("5", call(web, "getBubbleText", ""));

        // Once right is a menu, a click opens a popup of its list. Row 0 reports that item and
        // closes the popup.
        call(web, "setHeaderRight", "{\"type\":\"menu\",\"list\":[{\"name\":\"Set\",\"icon\":\"setting\"},{\"name\":\"Fav\"}]}");
        v(main, R.id.headerRight).performClick();
        popupRows().getChildAt(0).performClick();
        assertEquals("Set", lastData("headerRightClickCallback").getString("name"));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Search click mode, segment over title with tap and trigger, title setter. */
    @Test
    public void searchClickSegmentAndTitle() throws Exception {
        MainView main = start(CFG);
        // Tab 1 has inputClick, so a tap on the click view sends headerSearchClickCallback with an
        // empty string.
        call(web(main), "triggerFooter", "{\"index\":1}");
        v(main, R.id.headerSearchClickView).performClick();
        assertEquals(Arrays.asList(""), pageGot("headerSearchClickCallback"));

        // Tab 2 hides search, so the segment is shown and the title stays hidden.
        call(web(main), "triggerFooter", "{\"index\":2}");
        centre(main, View.GONE, View.VISIBLE, View.GONE);
        ((ViewGroup) v(main, R.id.headerSegment)).getChildAt(1).performClick();
        assertEquals("1", lastData("headerSegmentClickCallback").getString("value"));
        // Triggering from the page goes through the same callback as a tap, here with item 0.
        assertEquals("1", call(web(main), "triggerHeaderSegment", "{\"index\":0}"));
        assertEquals("S0", lastData("headerSegmentClickCallback").getString("name"));
        // Setting a title hides the segment and shows the title.
        call(web(main), "setHeaderTitle", "{\"name\":\"N\"}");
        centre(main, View.GONE, View.GONE, View.VISIBLE);
        assertEquals("N", ((TextView) v(main, R.id.headerTitle)).getText().toString());
    }
}

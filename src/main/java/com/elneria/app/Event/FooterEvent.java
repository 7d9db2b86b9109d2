/*
 * Drives a bottom tab bar whose item views already exist in the layout, applying colours, texts,
 * icons, visibility and a URL template and header for each item. The constructor applies defaults
 * from configs parsed from "", and init applies them again from a FooterConfig. A tap, or
 * triggerClick, reports the item index to the listener, which can then resolve that item through
 * getUrl and getHeader. id is the highlighted item, set at construction and used by
 * setSelectedColor.
 */
package com.elneria.app.Event;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elneria.app.Config.FooterBackgroundConfig;
import com.elneria.app.Config.FooterConfig;
import com.elneria.app.Config.FooterItemConfig;
import com.elneria.app.Config.FooterSelectedConfig;
import com.elneria.app.Config.HeaderConfig;
import com.elneria.app.R;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.View.MainView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FooterEvent extends Event {

    private View contentView;
    private LinearLayout wrap;
    private LinearLayout footer;
    /**
     * Keyed by item index from 0 to optionsCount-1 and rewritten by each setList call.
     */
    private HashMap<Integer,LinearLayout> options = new HashMap<Integer,LinearLayout>();
    private HashMap<Integer,String> urls = new HashMap<>();
    private HashMap<Integer,JSONObject> headers = new HashMap<>();
    /**
     * optionsCount is the number of item views in the layout; listCount is how many are in use,
     * never more than optionsCount.
     */
    private int optionsCount,listCount;
    private boolean show = false;
    private OnItemClickListener listener;
    /**
     * Must be a valid item index, because setSelectedColor looks it up in options.
     */
    private int id;
    private View topBorder;

    public FooterEvent(Context context, MainView activity, View contentView, BridgeWebView locationView, int defaultId, OnItemClickListener listener) {
        super(context, activity, locationView);
        this.contentView = contentView;
        wrap = this.contentView.findViewById(R.id.footerWrap);
        footer = this.contentView.findViewById(R.id.footer);
        topBorder = this.contentView.findViewById(R.id.footerTopBorder);
        // Counted once here; later calls reuse this count.
        optionsCount = footer.getChildCount();
        id = defaultId;
        this.listener = listener;
        setShow(true);

        FooterBackgroundConfig footerBackgroundConfig = new FooterBackgroundConfig("");
        setBackground(footerBackgroundConfig.getBackgroundColor(),
                footerBackgroundConfig.getTopBorderColor());
        FooterConfig footerConfig = new FooterConfig("");
        String footerColor = footerConfig.getColor();
        setList(null, footerColor);
        FooterSelectedConfig footerSelectedConfig = new FooterSelectedConfig("");
        // The selected icon colour falls back to "" here, whereas init falls back to the selected
        // text colour.
        setSelectedColor(footerSelectedConfig.getIconColor(""), footerSelectedConfig.getColor(""));
    }

    public void init(FooterConfig footerConfig){
        String footerColor = footerConfig.getColor();
        setShow(footerConfig.getIsShow());
        FooterBackgroundConfig footerBackgroundConfig = new FooterBackgroundConfig(footerConfig.getBg());
        setBackground(footerBackgroundConfig.getBackgroundColor(), footerBackgroundConfig.getTopBorderColor());
        setList(footerConfig.getList(), footerColor);
        FooterSelectedConfig footerSelectedConfig = new FooterSelectedConfig(footerConfig.getSelected());
        String selectedColor = footerSelectedConfig.getColor("");
        setSelectedColor(footerSelectedConfig.getIconColor(selectedColor), selectedColor);
    }

    public void setShow(boolean isShow){
        if(isShow){
            show = true;
            wrap.setVisibility(View.VISIBLE);
        }else{
            show = false;
            wrap.setVisibility(View.GONE);
        }
    }

    private void setList(JSONArray list, String footerColor){

        // 默认所有选项都可用，列表较短时隐藏多余的选项
        listCount = optionsCount;
        // Example: 5 item views and a list of 3 give listCount 3 and hide views 4 and 3. A list at
        // least as long as the views leaves listCount at optionsCount, and extra entries are
        // ignored.
        if(list != null && list.length() < optionsCount){
            listCount = list.length();
            for(int t = optionsCount-1; t>=listCount; t--) {
                footer.getChildAt(t).setVisibility(View.GONE);
            }
        }

        // Every view is configured, including hidden ones; getJSONObject throws past the list's
        // end, so those views get a config built from an empty object.
        for(int t = 0; t < optionsCount; t++){

            FooterItemConfig footerItemConfig;
            if(list != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = list.getJSONObject(t);
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
                footerItemConfig = new FooterItemConfig(jsonObject);
            }else{
                footerItemConfig = new FooterItemConfig("");
            }

            LinearLayout footerItem = (LinearLayout) footer.getChildAt(t);
            TextView icon = (TextView) footerItem.getChildAt(0);
            TextView iconText = (TextView) footerItem.getChildAt(1);

            // An empty text keeps the text already in the layout.
            if(!footerItemConfig.getText().equals("")){
                iconText.setText(footerItemConfig.getText());
            }
            // Colour fallback: the item colour falls back to the footer colour, and the text and
            // icon colours both fall back to that item colour.
            String footerOptionsBaseColor = footerItemConfig.getColor(footerColor);
            String footerOptionsTextColor = footerItemConfig.getTextColor(footerOptionsBaseColor);
            if(!footerOptionsTextColor.equals(""))
                iconText.setTextColor(Color.parseColor(footerOptionsTextColor));
            float footerOptionsTextSize = footerItemConfig.getTextSize();
            if(footerOptionsTextSize>0)
                iconText.setTextSize(TypedValue.COMPLEX_UNIT_SP, footerOptionsTextSize);
            String footerOptionsIcon = footerItemConfig.getIcon();
            if(!footerOptionsIcon.equals("")) {
                // The icon name selects the string resource "icon_<name>", and that string becomes
                // the icon view's text.
                footerOptionsIcon = activity.getString(CommonUtil.resourcesStringId("icon_" + footerOptionsIcon));
                icon.setText(footerOptionsIcon);
            }
            footerOptionsTextColor = footerItemConfig.getIconColor(footerOptionsBaseColor);
            if(!footerOptionsTextColor.equals(""))
                icon.setTextColor(Color.parseColor(footerOptionsTextColor));
            float footerOptionsIconSize = footerItemConfig.getIconSize();
            if(footerOptionsIconSize>0)
                icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, footerOptionsIconSize);
            urls.put(t, footerItemConfig.getUrl());
            headers.put(t, footerItemConfig.getHeader());

            options.put(t, footerItem);

            setFooterItemClick(footerItem, t);
        }

    }

    public String getUrl(int index, String footerUrl){
        String url = string(footerUrl);
        String targetUrl = string(urls.get(index));
        String regex = "\\{@.*?\\}";
        Pattern p = Pattern.compile(regex);
        Matcher matcher = p.matcher(targetUrl);

        Uri uri = Uri.parse(url);

        String param,paramValue,targetParam;
        while (matcher.find()){
            // Drops the leading "{@" and the trailing "}" to leave the parameter name.
            param = matcher.group().substring(2, matcher.group().length() - 1);
            param = string(param);

            targetParam = "";

            if(param.equals("")) {
                targetParam = param;
            }else{
                paramValue = uri.getQueryParameter(param);
                if(paramValue == null){
                    paramValue = "";
                }
                targetParam = string(paramValue);
            }
            // replace substitutes every occurrence at once, so a repeated placeholder is filled on
            // its first match.
            targetUrl = targetUrl.replace("{@"+param+"}", targetParam);
        }
        return targetUrl;
    }

    /**
     * Builds a HeaderConfig from the current header's JSON together with the header stored for
     * that item index.
     */
    public HeaderConfig getHeader(int index,HeaderConfig headerConfig){
        return new HeaderConfig(headerConfig.getJson(), headers.get(index));
    }

    public void setSelectedColor(int selectedIconColor, int selectedColor){
        LinearLayout footerItem = options.get(id);
        TextView icon = (TextView) footerItem.getChildAt(0);
        TextView iconText = (TextView) footerItem.getChildAt(1);
        icon.setTextColor(selectedIconColor);
        iconText.setTextColor(selectedColor);
    }

    /**
     * An empty colour becomes 0, which is fully transparent. selectedColor is not passed through
     * string(), so it must not be null.
     */
    public void setSelectedColor(String selectedIconColor, String selectedColor){
        selectedIconColor = string(selectedIconColor);
        int selectedIconColorR = 0, selectedColorR = 0;
        if(!selectedIconColor.equals(""))
            selectedIconColorR = Color.parseColor(selectedIconColor);
        if(!selectedColor.equals(""))
            selectedColorR = Color.parseColor(selectedColor);

        setSelectedColor(selectedIconColorR, selectedColorR);
    }

    public void setBackground(String backgroundColor, String topBorderColor){
        backgroundColor = string(backgroundColor);
        topBorderColor = string(topBorderColor);

        // Color.parseColor throws on any value it cannot parse, "" included, so both colours must
        // be valid colour strings.
        wrap.setBackgroundColor(Color.parseColor(backgroundColor));
        topBorder.setBackgroundColor(Color.parseColor(topBorderColor));
    }

    private void setFooterItemClick(View view, final int index){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClick(index);
                }
            }
        });
    }

    public void triggerClick(int index){
        // Clamps index into 0..listCount-1, e.g. 7 with listCount 3 becomes 2. If listCount were 0
        // the index would be -1, getChildAt would return null and nothing would happen.
        if(index < 0){
            index = 0;
        }
        if(index > listCount-1){
            index = listCount-1;
        }
        View view = footer.getChildAt(index);
        if(view != null){
            // performClick runs the same listener as a real tap.
            view.performClick();
        }
    }

    public boolean isShow(){
        return show;
    }

    private static String string(String str){
        return CommonUtil.string(str);
    }

    public interface OnItemClickListener{
        void onClick(int index);
    }
}

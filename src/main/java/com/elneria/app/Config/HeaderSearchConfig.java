/*
 * Settings for the header search bar: visibility, colours, corner radius, side margins, and an
 * optional select list with a chosen index. It also covers the placeholder text and the input
 * field's colour, size, alignment, icon and click flag. config() supplies twenty defaults, and
 * several colour keys default to empty text so the matching getter falls back to the colour its
 * caller passes in. Some getters use names unlike their keys, for example getIsShowSelect reads
 * "select".
 */
package com.elneria.app.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderSearchConfig extends Config {
    public HeaderSearchConfig(JSONObject obj,JSONObject newObj){ super(obj,newObj); }
    public HeaderSearchConfig(JSONObject obj,String json){ super(obj,json); }
    public HeaderSearchConfig(JSONObject newObj){ super(config(),newObj); }
    public HeaderSearchConfig(String json){ super(config(),json); }

    /**
     * While "selectColor", "placeholderColor", "inputColor" and "inputIconColor" hold their empty
     * defaults, their getters return the caller's fallback. "borderColor" defaults to "#00000000",
     * which is non-empty, so the caller's fallback is not used for it.
     */
    public static JSONObject config() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("show", false);
            obj.put("color", "#FF333333");
            obj.put("bgColor", "#FFFFFFFF");
            obj.put("borderColor", "#00000000");
            obj.put("radius", 3);
            obj.put("marginLeft", 40);
            obj.put("marginRight", 40);
            obj.put("select", false);
            obj.put("selectColor", "");
            obj.put("selectList", new JSONArray());
            obj.put("selectIndex", 0);
            // The placeholder default is Chinese text, in line with the "zh-cn" lang default in
            // GlobalConfig.
            obj.put("placeholder", "搜索");
            obj.put("placeholderColor", "");
            obj.put("inputColor", "");
            obj.put("inputSize", 12);
            obj.put("inputAlign", "left");
            obj.put("inputIcon", false);
            obj.put("inputIconDirection", "left");
            obj.put("inputIconColor", "");
            obj.put("inputClick", false);
        } catch (JSONException e) {}
        return obj;
    }

    public boolean getIsShow(){
        return getBoolean("show");
    }

    /**
     * Empty text yields defaultColor. The default "#FF333333" is returned as is, whatever fallback
     * is passed.
     */
    public String getColor(String defaultColor){
        String color = getString("color");
        return color.equals("")?defaultColor:color;
    }

    public String getBgColor(String defaultColor){
        String bgColor = getString("bgColor");
        return bgColor.equals("")?defaultColor:bgColor;
    }

    public String getBorderColor(String defaultColor){
        String borderColor=getString("borderColor");
        return borderColor.equals("")?defaultColor:borderColor;
    }

    public int getRadius(){
        return getInt("radius");
    }

    public boolean getIsShowSelect(){
        return getBoolean("select");
    }

    public String getSelectColor(String defaultColor){
        String selectColor = getString("selectColor");
        return selectColor.equals("")?defaultColor:selectColor;
    }

    public JSONArray getSelectList(){
        return getJSONArray("selectList");
    }

    /**
     * The index is returned as stored and is not compared with the length of getSelectList() here.
     * Callers must keep it in range before using it to index the list.
     */
    public int getSelectIndex(){
        return getInt("selectIndex");
    }

    public String getPlaceholder(){
        return getString("placeholder");
    }

    /**
     * The default is empty, so while it is unchanged this returns defaultColor.
     */
    public String getPlaceholderColor(String defaultColor){
        String placeholderColor = getString("placeholderColor");
        return placeholderColor.equals("")?defaultColor:placeholderColor;
    }

    public String getInputColor(String defaultColor){
        String inputColor = getString("inputColor");
        return inputColor.equals("")?defaultColor:inputColor;
    }

    public int  getInputSize(){ return getInt("inputSize"); }

    public String  getInputAlign(){ return getString("inputAlign"); }

    /**
     * Uses the same empty-string fallback. The empty default means the caller's colour is used
     * until a non-empty value is stored.
     */
    public String getInputIconColor(String defaultColor){
        String inputIconColor = getString("inputIconColor");
        return inputIconColor.equals("")?defaultColor:inputIconColor;
    }

    public boolean getIsShowInputIcon(){
        return getBoolean("inputIcon");
    }

    public boolean getInputClick(){
        return getBoolean("inputClick");
    }

    /**
     * Returns the stored text, "left" by default, without checking it against any set of
     * directions.
     */
    public String getInputIconDirection(){
        return getString("inputIconDirection");
    }

    public int getMarginLeft(){
        return getInt("marginLeft");
    }

    public int getMarginRight(){
        return getInt("marginRight");
    }
}

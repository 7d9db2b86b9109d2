/*
 * Drives the native header bar above a BridgeWebView page and sends the user's header actions back
 * to that page. The constructor looks up every header view inside contentView and turns on status
 * and navigation bar tinting. It then hides the back and right areas and shows the app name as the
 * title. init(HeaderConfig) applies a full config in this order: background, back button, right
 * button, then exactly one of search box, segment control or title, and finally the bubble. The
 * title, search box and segment are shown one at a time, and each of their setters hides the other
 * two. Clicks, Enter presses and segment changes reach the page through locationView.callHandler
 * under fixed handler names. The fields searchList and searchSelectIndex are shared between the
 * search dropdown and the Enter-key handler.
 */
package com.elneria.app.Event;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elneria.app.Config.HeaderBackConfig;
import com.elneria.app.Config.HeaderBackgroundConfig;
import com.elneria.app.Config.HeaderBubbleConfig;
import com.elneria.app.Config.HeaderConfig;
import com.elneria.app.Config.HeaderRightConfig;
import com.elneria.app.Config.HeaderRightEventConfig;
import com.elneria.app.Config.HeaderSearchConfig;
import com.elneria.app.Config.HeaderSearchSelectItemConfig;
import com.elneria.app.Config.HeaderSegmentConfig;
import com.elneria.app.Config.HeaderSegmentItemConfig;
import com.elneria.app.Config.HeaderTitleConfig;
import com.elneria.app.Extend.View.SegmentView;
import com.elneria.app.R;
import com.elneria.app.Util.CommonUtil;
import com.elneria.app.Util.RadiusUtil;
import com.elneria.app.View.MainView;
import com.elneria.app.View.MyApplication;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lidroid.xutils.util.LogUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderEvent extends Event {

    /**
     * Time in milliseconds of the last exit tip shown by back(). It starts at 0, so the first
     * press at the task root always shows the tip rather than exiting.
     */
    private long exitTime = 0;

    private View contentView;
    private LinearLayout wrap,back,right;
    private View searchClick,bottomBorder;
    private TextView title,backIcon,backText,rightIcon,rightTextLeft,rightTextRight,searchInputLeftIcon,searchInputRightIcon,searchSelectText,searchSelectIcon,bubble;
    private EditText searchInput;
    private LinearLayout searchSelect;
    private RelativeLayout search;
    private SegmentView segment;
    private SystemBarTintManager tintManager;

    //标题是否为空
    private boolean isEmptyTitle = false;

    //选择了搜索第几项
    private int searchSelectIndex = 0;
    //搜索列表
    private JSONArray searchList = null;

    /**
     * Every view field is filled from contentView here, so contentView must be the inflated header
     * layout. The setters below dereference these fields without null checks.
     */
    public HeaderEvent(Context context,MainView activity,View contentView,BridgeWebView locationView)
    {
        super(context,activity,locationView);
        this.contentView = contentView;
        wrap = contentView.findViewById(R.id.headerWrap);
        bottomBorder = contentView.findViewById(R.id.headerBottomBorder);
        title = contentView.findViewById(R.id.headerTitle);
        back = contentView.findViewById(R.id.headerBack);
        backIcon = contentView.findViewById(R.id.headerBackIcon);
        backText = contentView.findViewById(R.id.headerBackText);
        right = contentView.findViewById(R.id.headerRight);
        rightIcon = contentView.findViewById(R.id.headerRightIcon);
        rightTextLeft = contentView.findViewById(R.id.headerRightTextLeft);
        rightTextRight = contentView.findViewById(R.id.headerRightTextRight);
        segment = contentView.findViewById(R.id.headerSegment);

        //搜索
        search = contentView.findViewById(R.id.headerSearch);
        searchInput = contentView.findViewById(R.id.headerSearchInput);
        searchInputLeftIcon = contentView.findViewById(R.id.headerSearchInputLeftIcon);
        searchInputRightIcon = contentView.findViewById(R.id.headerSearchInputRightIcon);
        searchSelect = contentView.findViewById(R.id.headerSearchSelect);
        searchSelectText = contentView.findViewById(R.id.headerSearchSelectText);
        searchSelectIcon = contentView.findViewById(R.id.headerSearchSelectIcon);
        searchClick = contentView.findViewById(R.id.headerSearchClickView);

        //右上角气泡
        bubble = contentView.findViewById(R.id.headerBubble);

        //初始化，设置状态栏和虚拟导航栏
        tintManager = new SystemBarTintManager(activity);
        // Tinting both system bars lets setBackground colour them to match the header through
        // tintManager.setTintColor.
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        //隐藏返回和右侧按钮
        setBackShow(false);
        setRightShow(false);

        // Runs before init() supplies a config, so the header starts with the back and right areas
        // hidden and the app name shown as its title.
        setBackground("","");
        setTitle(activity.getString(R.string.app_name),"");
    }

    /**
     * 初始化.
     */
    public void init(HeaderConfig config)
    {
        // A header-wide text colour. It is passed as the fallback argument to the per-part colour
        // getters, so a part with no colour of its own inherits it.
        String color = config.getColor();
        HeaderBackgroundConfig bg = config.getBg();
        String bgColor = bg.getBackgroundColor();
        // The background colour is given as the fallback for the bottom border colour, so the
        // border can match the background when no border colour is configured.
        setBackground(bgColor, bg.getBottomBorderColor(bgColor));


        HeaderBackConfig back = config.getBack();

        //返回按钮
        setBackShow(back.getShow());
        setBackIcon(back.getIcon(), back.getIconColor(color), back.getIconSize());
        setBackText(back.getText(), back.getColor(color),back.getSize());
        setBackType(back.getType());

        //右侧
        HeaderRightConfig right = config.getRight();
        setRightShow(right.getShow());
        setRightIcon(right.getIcon(),right.getIconColor(color),right.getIconSize());
        setRightText(right.getText(), right.getColor(color), right.getSize(), right.getAlign());
        // The right area's raw event config is wrapped so setRight can read its type ("click" or
        // "menu") and its menu list.
        setRight(new HeaderRightEventConfig(right.getEvent()));

        //搜索
        HeaderSearchConfig searchConfig = config.getSearch();
        // The centre slot is chosen by priority: search first, then segment, then title. When
        // search or segment wins, setTitle is not called here, so the title text from earlier
        // calls is left as it was.
        if(searchConfig.getIsShow())
        {
            setSearch(searchConfig);
        }
        else
        {
            HeaderSegmentConfig segment = config.getSegment();
            if(segment.getShow())
            {
                // getShow() is always true at this point, so setSegment takes its building branch.
                setSegment(segment.getShow(), segment.getList(), segment.getSelectedColor(), segment.getBackgroundColor(), segment.getSize(), segment.getRadius());
            }
            else
            {
                HeaderTitleConfig title = config.getTitle();
                setTitle(title.getName(), title.getColor(color));
            }
        }

        //Bubble
        HeaderBubbleConfig bubble = config.getBubble();
        // Applied whatever the centre slot shows, because the bubble is positioned independently
        // in the top-right corner.
        setBubbleShow(bubble);
    }

    /**
     * 设置右上角气泡是否显示.
     */
    public void setBubbleShow(HeaderBubbleConfig config)
    {
        // Margins are configured in dp and converted to pixels with CommonUtil.dpToPx. The layout
        // params are cast to RelativeLayout.LayoutParams, so the bubble must sit directly inside a
        // RelativeLayout.
        if(config.getIsShow())
        {
            bubble.setVisibility(View.VISIBLE);
            bubble.setTextSize(config.getSize());
            setBubbleText(config.getText());


            //设置上边距和右边距
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bubble.getLayoutParams();
            params.topMargin = CommonUtil.dpToPx(context,config.getMarginTop());
            params.rightMargin = CommonUtil.dpToPx(context,config.getMarginRight());
            bubble.setLayoutParams(params);
        }
        else
        {
            bubble.setVisibility(View.GONE);
        }
    }

    /**
     * 获取右上角气泡文字.
     */
    public CharSequence getBubbleText()
    {
        return bubble.getText();
    }

    /**
     * 设置右上角气泡文字.
     */
    public void setBubbleText(String text)
    {
        bubble.setText(text);
    }


    /**
     * 设置搜索选择模块.
     */
    public void setSearchSelect(final HeaderSearchConfig config)
    {
        // Sets up the dropdown to the left of the search input. The list stored in searchList is
        // the one later read by setSearchSelected and by the Enter-key handler.
        if(config.getIsShowSelect())
        {
            //文字颜色
            String color = config.getColor("#FF333333");

            // Stored in a field so that the Enter-key listener registered in setSearchType can
            // send the currently selected item.
            searchList = config.getSelectList();
            int index = config.getSelectIndex();
            //配置了搜索地址
            if(searchList != null)
            {
                int length = searchList.length();
                //选择的索引大于总长度，改为0索引
                if(index >= length)
                {
                    index = 0;
                }
                setSearchSelected(index);
                searchSelect.setVisibility(View.VISIBLE);
                searchSelectText.setTextColor(Color.parseColor(config.getSelectColor(color)));
                searchSelectIcon.setTextColor(Color.parseColor(config.getSelectColor(color)));
                // Each click builds a fresh HeaderSearchSelectEvent anchored at the dropdown. The
                // chosen index comes back through setSearchSelected, which updates both the label
                // and searchSelectIndex.
                searchSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HeaderSearchSelectEvent searchSelectEvent = new HeaderSearchSelectEvent(context,activity,locationView);
                        searchSelectEvent.setTargetView(searchSelect);
                        searchSelectEvent.setList(config.getSelectList());
                        searchSelectEvent.setOnItemClick(new HeaderSearchSelectEvent.OnSelectItemClick() {
                            @Override
                            void onClick(int index) {
                                setSearchSelected(index);
                            }
                        });
                        searchSelectEvent.execute();
                    }
                });
            }
            //没有配置，则隐藏掉“下拉模块”
            else
            {
                searchSelect.setVisibility(View.GONE);
            }
        }
        else
        {
            // Clearing the shared state makes later Enter presses send index 0 and an empty item
            // object.
            searchSelect.setVisibility(View.GONE);
            searchList = null;
            searchSelectIndex = 0;
        }
    }

    /**
     * 设置搜索输入框图标.
     */
    public void setSearchInputIcon(HeaderSearchConfig config)
    {
        // Any direction other than "right" puts the icon on the left, and the unused side is
        // always hidden. The icon colour falls back to the search text colour, which itself falls
        // back to #FF333333.
        if(config.getIsShowInputIcon())
        {
            TextView iconView;
            //右边显示搜索图标
            if(config.getInputIconDirection().equals("right"))
            {
                iconView = searchInputRightIcon;
                searchInputLeftIcon.setVisibility(View.GONE);
                searchInputRightIcon.setVisibility(View.VISIBLE);
            }
            //左边显示搜索图标
            else
            {
                iconView = searchInputLeftIcon;
                searchInputRightIcon.setVisibility(View.GONE);
                searchInputLeftIcon.setVisibility(View.VISIBLE);
            }
            //默认颜色
            String color = config.getColor("#FF333333");
            iconView.setTextColor(Color.parseColor(config.getInputIconColor(color)));
        }
        else
        {
            searchInputLeftIcon.setVisibility(View.GONE);
            searchInputRightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 设置搜索模块样式.
     */
    public void setSearchStyle(HeaderSearchConfig config)
    {
        //背景图层
        RadiusUtil radiusUtil = new RadiusUtil();
        // The defaults are an opaque white fill and a fully transparent border. The stroke is 2
        // pixels wide, and the corner radius is configured in dp and converted to pixels.
        radiusUtil.setColor(config.getBgColor("#FFFFFFFF"));
        radiusUtil.setStrokeColor(config.getBorderColor("#00000000"));
        radiusUtil.setStrokeWidth(2);
        radiusUtil.setRadius(CommonUtil.dpToPx(context,config.getRadius()));
        CommonUtil.setBackgroundDrawable(search,radiusUtil);

        //占位符
        searchInput.setHint(config.getPlaceholder());
        // When no placeholder colour is given, the default is semi-transparent white.
        searchInput.setHintTextColor(Color.parseColor(config.getPlaceholderColor("#55FFFFFF")));

        //文字大小
        searchInput.setTextSize(config.getInputSize());

        //文字样式
        searchInput.setTextColor(Color.parseColor(config.getInputColor(config.getColor("#FF333333"))));

        //左对齐或右对齐
        if(config.getInputAlign().equals("right"))
        {
            // Only the exact value "right" gives right alignment; every other value, including an
            // empty one, falls through to left alignment. The text is centred vertically in both
            // cases.
            searchInput.setGravity(Gravity.RIGHT | Gravity.CENTER);
        }
        else
        {
            //左对齐
            searchInput.setGravity(Gravity.LEFT | Gravity.CENTER);
        }
    }

    /**
     * 设置搜索的操作方式.
     */
    public void setSearchType(HeaderSearchConfig config)
    {
        //搜索框跳转操作
        if(config.getInputClick())
        {
            // In jump mode the field loses focus and hides its cursor, and the searchClick view is
            // shown to take the taps. A tap calls headerSearchClickCallback with an empty payload,
            // so the page handles navigation itself.
            searchInput.clearFocus();
            searchInput.setCursorVisible(false);
            searchClick.setVisibility(View.VISIBLE);
            searchClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    locationView.callHandler("headerSearchClickCallback", "", CommonUtil.callBackFunction());
                }
            });
        }
        //可以正常搜索
        else
        {
            // In typing mode the searchClick view is hidden so that taps reach the EditText. The
            // listeners below show the keyboard on a tap and close it when focus is lost.
            searchClick.setVisibility(View.GONE);
            searchInput.setCursorVisible(true);
            //点击输入框
            searchInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchInput.setCursorVisible(true);
                    CommonUtil.openInputMethod(context);
                }
            });
            //失去焦点关闭键盘
            searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if(!hasFocus)
                    {
                        CommonUtil.closeInputMethod(context,view);
                    }
                }
            });
            //监听回车键
            searchInput.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Reacting only to ACTION_DOWN means each Enter press sends one search,
                    // because the matching key-up is not handled. The payload looks like
                    // {"word":"abc","index":1,"item":<searchList[1]>}, and item is an empty object
                    // when no dropdown list is set.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                        CommonUtil.closeInputMethod(context,view);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("word", searchInput.getText());
                            object.put("index", searchSelectIndex);
                            if(searchList != null)
                            {
                                object.put("item", searchList.get(searchSelectIndex));
                            }
                            else
                            {
                                object.put("item",new JSONObject());
                            }
                        }catch (JSONException e){}
                        LogUtils.d("搜索: "+ object);
                        locationView.callHandler("headerSearchGoCallback", object + "", CommonUtil.callBackFunction());
                        // Returning true consumes the Enter press; every other key returns false
                        // and is handled normally by the EditText.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 设置搜索模块是否显示.
     */
    public void setSearchShow(HeaderSearchConfig config)
    {
        //是否显示搜索模块
        if(config.getIsShow())
        {
            // Showing search hides the title and segment. The left and right margins are converted
            // from dp to pixels, and the back and right areas are given the same widths. For
            // example, a margin of 50 dp at density 2 gives a 100-pixel margin and a 100-pixel
            // wide back area.
            title.setVisibility(View.GONE);
            segment.setVisibility(View.GONE);
            search.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams lp;

            int left = CommonUtil.dpToPx(context,config.getMarginLeft());
            int right = CommonUtil.dpToPx(context,config.getMarginRight());

            // The search box uses LinearLayout params while back and right use RelativeLayout
            // params, so these casts depend on the layout's parent types.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) search.getLayoutParams();
            params.leftMargin = left;
            params.rightMargin = right;
            search.setLayoutParams(params);

            lp = (RelativeLayout.LayoutParams) back.getLayoutParams();
            lp.width = left;
            back.setLayoutParams(lp);

            lp = (RelativeLayout.LayoutParams) this.right.getLayoutParams();
            lp.width = right;
            this.right.setLayoutParams(lp);
        }
        //隐藏搜索模块，显示标题
        else
        {
            // The back and right widths are restored to WRAP_CONTENT so that fixed widths set
            // while search was shown do not carry over to title mode.
            search.setVisibility(View.GONE);
            segment.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);

            //将返回和右侧区域设置为自适应宽度
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) back.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            back.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) right.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            right.setLayoutParams(params);
        }
    }

    /**
     * 设置搜索模块样式
     */
    public void setSearch(HeaderSearchConfig config)
    {
        // Visibility is always applied first, so a config that hides search still switches the
        // header back to the title. The rest of the setup runs only when search is shown.
        setSearchShow(config);
        if(!config.getIsShow()) return;
        setSearchSelect(config);
        setSearchInputIcon(config);
        setSearchStyle(config);
        setSearchType(config);
    }

    /**
     * 设置搜索输入框的内容
     */
    public void setSearchWord(String word)
    {
        searchInput.setText(word);
    }

    /**
     * 设置搜索下拉选择项标题.
     */
    public void setSearchSelected(int index)
    {
        // Does nothing when no dropdown list is configured. If reading the index fails,
        // searchSelectIndex is reset to 0 but the label keeps its previous text.
        if(searchList != null)
        {
            try {
                HeaderSearchSelectItemConfig itemConfig = new HeaderSearchSelectItemConfig(searchList.getJSONObject(index));
                searchSelectText.setText(itemConfig.getName());
                searchSelectIndex = index;
            } catch (JSONException e) {
                searchSelectIndex = 0;
            }
        }
    }

    /**
     * 设置状态栏颜色.
     */
    public void setBackground(String bgColor,String bottomBorderColor)
    {

        // Each colour is applied only when it is non-empty after string(). A non-empty value must
        // be parseable by Color.parseColor, which throws an exception otherwise. The background
        // colour also tints the system bars through tintManager.
        bgColor = string(bgColor);
        if(!bgColor.equals(""))
        {
            int color = Color.parseColor(bgColor);
            wrap.setBackgroundColor(color);
            tintManager.setTintColor(color);
        }

        bottomBorderColor = string(bottomBorderColor);
        if(!bottomBorderColor.equals(""))
        {
            bottomBorder.setBackgroundColor(Color.parseColor(bottomBorderColor));
        }
    }

    /**
     * 设置状态栏颜色.
     */
    public void setBackground(HeaderBackgroundConfig config)
    {
        // Passes the background colour as the fallback for the bottom border colour, matching what
        // init() does.
        String color = config.getBackgroundColor();
        setBackground(color,config.getBottomBorderColor(color));
    }

    /**
     * 设置标题.
     */
    public void setTitle(String title,int color)
    {
        // Showing a title hides the search box and segment. The recorded isEmptyTitle flag is what
        // allows setTitle(String) to fill in an empty title later.
        search.setVisibility(View.GONE);
        segment.setVisibility(View.GONE);
        this.title.setVisibility(View.VISIBLE);
        title = string(title);
        //记录标题是否为空
        isEmptyTitle = title.equals("");
        this.title.setText(title);
        this.title.setTextColor(color);
    }

    /**
     * 设置标题，颜色为空时使用黑色.
     */
    public void setTitle(String title,String color)
    {
        // A colour that is empty after string() falls back to opaque black.
        color = string(color);

        int textColor = 0;
        if(color.equals("")) textColor = Color.parseColor("#000000");
        else textColor = Color.parseColor(color);
        setTitle(title, textColor);
    }

    /**
     * 设置标题.
     */
    public void setTitle(String title)
    {
        //标题非空情况下，不改变标题
        if(!isEmptyTitle)
        {
            // The one-argument form only fills an empty title, so a title set from config is never
            // overwritten by this call. It also skips the update while the segment or search box
            // is visible and keeps the title's current text colour.
            return;
        }
        //切换和搜索模块非显示下修改标题
        if(segment.getVisibility() != View.VISIBLE && search.getVisibility() != View.VISIBLE)
        {
            //获取原始颜色
            int color = this.title.getTextColors().getDefaultColor();
            setTitle(title, color);
        }
    }

    /**
     * 设置标题.
     */
    public void setTitle(HeaderTitleConfig config)
    {
        // Passes "" as the fallback colour, so a title config without a colour is drawn in black.
        setTitle(config.getName(), config.getColor(""));
    }

    /**
     * 装载分段器.
     */
    public void setSegment(boolean show,final JSONArray list,String selectedColor,String bgColor,float size,float radius)
    {
        if(show)
        {
            // The item names and values are joined with commas and then split into arrays for
            // SegmentView. For example, items A/1 and B/2 give "A,B" and "1,2", which become
            // ["A","B"] and ["1","2"]. An empty list leaves both strings empty, and splitting an
            // empty string yields one empty entry.
            int len = list.length();
            String text = "";
            String value = "";
            if(len > 0)
            {
                HeaderSegmentItemConfig itemConfig;
                String textSplit = "",valueSplit = "";

                for(int i = 0;i < len;i++)
                {
                    try
                    {
                        itemConfig = new HeaderSegmentItemConfig(list.getJSONObject(i));
                    } catch (JSONException e) {
                        // An item that cannot be read as a JSON object is replaced by a config
                        // built from an empty string, so the button count stays equal to the list
                        // length.
                        itemConfig = new HeaderSegmentItemConfig("");
                    }
                    text += textSplit + itemConfig.getName();
                    value += valueSplit + itemConfig.getValue();
                    textSplit = valueSplit = ",";
                }
            }
            search.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            segment.setVisibility(View.VISIBLE);
            //设置显示的文字
            segment.setButtonTexts(text.split("\\,"));
            //设置对应的值
            segment.setButtonValues(value.split("\\,"));
            segment.setPaddingBottom(CommonUtil.dpToPx(context,4));
            segment.setPaddingTop(CommonUtil.dpToPx(context,4));
            segment.setPaddingLeft(CommonUtil.dpToPx(context,15));
            segment.setPaddingRight(CommonUtil.dpToPx(context,15));
            // The selection is reset to the first button every time the segment is loaded. Each
            // following style is applied only when it is given: a non-empty colour, or a size or
            // radius above zero. Sizes and radii are configured in dp and converted to pixels.
            segment.setSelectedIndex(0);

            if(!(selectedColor = string(selectedColor)).equals("")) segment.setSelectedColor(Color.parseColor(selectedColor));
            if(!(bgColor = string(bgColor)).equals("")) segment.setBgColor(Color.parseColor(bgColor));
            if(size > 0) segment.setTextSize(CommonUtil.dpToPx(context,size));
            if(radius > 0) segment.setCornerRadius(CommonUtil.dpToPx(context,radius));

            //监听事件
            segment.setOnSelectedListener(new SegmentView.OnSelectedListener() {
                            @Override
                            public void OnChange(String text, int index) {
                                String send = "";
                                try {
                                    send = "" + list.get(index);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                locationView.callHandler("headerSegmentClickCallback", send, CommonUtil.callBackFunction());
                            }
                        });

            //适应内容宽度
            ViewGroup.LayoutParams params = segment.getLayoutParams();
            // The segment's layout size is set to the size SegmentView reports for its content,
            // instead of keeping the size from the layout file.
            params.width = segment.getDefaultWidth();
            params.height = segment.getDefaultHeight();
            segment.setLayoutParams(params);
        }
        else
        {
            // Hiding the segment always falls back to the title view, which keeps its current
            // text.
            segment.setVisibility(View.GONE);
            search.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 装载分段器.
     */
    public void setSegment(HeaderSegmentConfig config)
    {
        setSegment(config.getShow(), config.getList(), config.getSelectedColor(), config.getBackgroundColor(), config.getSize(), config.getRadius());
    }

    /**
     * 触发切换.
     */
    public void triggerSegment(int index)
    {
        // segment comes from findViewById in the constructor, so it is null only when the layout
        // lacks that view.
        if(segment != null)
        {
            segment.clickTheButton(index);
        }
    }

    /**
     * 设置返回是否显示.
     */
    public void setBackShow(boolean isShow)
    {
        if(isShow)
        {
            back.setVisibility(View.VISIBLE);
        }
        else
        {
            back.setVisibility(View.GONE);
        }
    }

    /**
     * 设置返回是否显示.
     */
    public void setBackShow(HeaderBackConfig config)
    {
        setBackShow(config.getShow());
    }

    /**
     * 设置返回的方式.
     */
    public void setBackType(final String type)
    {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type "click" hands the back press to the page through
                // headerBackClickCallback. Every other type runs back(), the native behaviour.
                switch (type){
                    case "click":
                        locationView.callHandler("headerBackClickCallback","",CommonUtil.callBackFunction());
                        break;
                    default:
                        back();
                        break;
                }
            }
        });
    }

    /**
     * 设置返回的方式.
     */
    public void setBackType(HeaderBackConfig config)
    {
        setBackType(config.getType());
    }

    /**
     * 设置返回图标.
     */
    public void setBackIcon(String icon,String color,float size)
    {
        // The icon name is looked up as the string resource named "icon_" + name, so "arrow" reads
        // the resource icon_arrow. An empty colour or a size of zero or less leaves that property
        // as it was. The size is set in sp.
        if(!(icon = string(icon)).equals("")) this.backIcon.setText(activity.getString(CommonUtil.resourcesStringId("icon_" + icon)));
        if(!(color = string(color)).equals("")) this.backIcon.setTextColor(Color.parseColor(color));
        if(size > 0) this.backIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    /**
     * 设置返回图标.
     */
    public void setBackIcon(HeaderBackConfig config)
    {
        setBackIcon(config.getIcon(), config.getIconColor(""), config.getIconSize());
    }

    /**
     * 设置返回文字.
     */
    public void setBackText(String text,String color,float size)
    {
        // An empty text hides the back label instead of showing a blank one. Colour and size are
        // changed only when they are given.
        if((text = string(text)).equals("")) this.backText.setVisibility(View.GONE);
        else {
            this.backText.setVisibility(View.VISIBLE);
            this.backText.setText(text);
        }

        if(!(color = string(color)).equals("")) this.backText.setTextColor(Color.parseColor(color));
        if(size > 0) this.backText.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    /**
     * 设置返回文字.
     */
    public void setBackText(HeaderBackConfig config)
    {
        setBackText(config.getText(), config.getColor(""), config.getSize());
    }

    /**
     * 设置右侧是否显示.
     */
    public void setRightShow(boolean isShow)
    {
        if(isShow)
        {
            this.right.setVisibility(View.VISIBLE);
        }
        else
        {
            this.right.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右侧是否显示.
     */
    public void setRightShow(HeaderRightConfig config)
    {
        setRightShow(config.getShow());
    }

    /**
     * 设置右侧文字.
     */
    public void setRightText(String text,String color,float size,String align)
    {
        TextView textView;

        // An empty align value defaults to "left", and any value other than "left" uses the
        // right-hand text view. Only the view that was not chosen is hidden at once; the chosen
        // view is shown only when the text is non-empty.
        if((align = string(align)).equals("")) align = "left";
        if(align.equals("left"))
        {
            //使用左边
            textView = this.rightTextLeft;
            //隐藏右边
            rightTextRight.setVisibility(View.GONE);
        }
        else
        {
            textView = this.rightTextRight;
            rightTextLeft.setVisibility(View.GONE);
        }

        if((text = string(text)).equals(""))
        {
            textView.setVisibility(View.GONE);
        }
        else
        {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }

        if(!(color = string(color)).equals("")) textView.setTextColor(Color.parseColor(color));
        if(size > 0) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    /**
     * 设置右侧文字.
     */
    public void setRightText(HeaderRightConfig config)
    {
        setRightText(config.getText(), config.getColor(""), config.getSize(), config.getAlign());
    }

    /**
     * 设置右侧图标.
     */
    public void setRightIcon(String icon,String color,float size)
    {
        // An empty icon hides the right icon. Otherwise its text is the "icon_" + name string
        // resource, the same scheme used by setBackIcon.
        if((icon = string(icon)).equals(""))
        {
            this.rightIcon.setVisibility(View.GONE);
        }
        else
        {
            this.rightIcon.setVisibility(View.VISIBLE);
            this.rightIcon.setText(activity.getString(CommonUtil.resourcesStringId("icon_" + icon)));
        }
        if(!(color = string(color)).equals("")) this.rightIcon.setTextColor(Color.parseColor(color));
        if(size > 0) this.rightIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    /**
     * 设置右侧图标.
     */
    public void setRightIcon(HeaderRightConfig config)
    {
        setRightIcon(config.getIcon(), config.getIconColor(""), config.getIconSize());
    }

    /**
     * 设置右侧点击事件.
     * click点击事件
     * menu菜单列表(参考HeaderRightMenu)
     */
    public void setRight(String type,final JSONArray list)
    {
        final String handlerName = "headerRightClickCallback";
        // The type "click" sends "click" to headerRightClickCallback. The type "menu" opens
        // HeaderRightMenuEvent anchored at the right area, using the given list. Any other type is
        // only logged, and the right area's existing click listener is left unchanged.
        switch (string(type))
        {
            case "click":
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        locationView.callHandler(handlerName,"click",CommonUtil.callBackFunction());
                    }
                });
                break;
            case "menu":
                right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HeaderRightMenuEvent menu = new HeaderRightMenuEvent(context,activity,locationView);
                        menu.setTargetView(right);
                        menu.setList(list);
                        menu.execute();
                    }
                });
                break;
            default:
                LogUtils.d("传入了不支持的功能类型: " + string(type));
                break;
        }
    }

    /**
     * 设置右侧点击事件.
     * click点击事件
     * menu菜单列表(参考HeaderRightMenu)
     */
    public void setRight(HeaderRightEventConfig config)
    {
        setRight(config.getType(),config.getList());
    }

    /**
     * 返回上一个页面.
     */
    public void back()
    {
        // Web history is used first, so back steps through pages inside the WebView before leaving
        // the activity.
        if(locationView.canGoBack())
        {
            locationView.goBack();
        }
        else
        {
            if(activity.isTaskRoot())
            {
                // At the task root, exiting takes two presses within 2000 ms. For example, a press
                // at t=0 shows the tip and a press at t=1500 exits the app. A press at t=2500
                // would instead show the tip again and restart the window.
                if((System.currentTimeMillis()-exitTime) > 2000)
                {
                    Toast.makeText(context, activity.getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                }
                else
                {
                    MyApplication.init().exit();
                }
            }
            else
            {
                // When this activity is not the task root, close data that the page stored in the
                // application goes back to the parent page as this activity closes. It is removed
                // before the close, so it is used once only.
                String closeData = string((String) MyApplication.init().getItem(MyApplication.GLOBAL_CLOSE_DATA));
                LogUtils.d("关闭有数据: "+ closeData);
                if(!closeData.equals(""))
                {
                    //清除传递的closeData
                    MyApplication.init().removeItem(MyApplication.GLOBAL_CLOSE_DATA);
                    CommonEvent.closeActivity(activity,closeData);
                }
                else
                {
                    // With no close data stored, the activity simply finishes and passes nothing
                    // back.
                    activity.finish();
                }
            }
        }
    }

    /**
     * Every optional string from a config passes through CommonUtil.string before the equals("")
     * checks in this class, so those checks operate on its result rather than on the raw argument.
     */
    private static String string(String value)
    {
        return CommonUtil.string(value);
    }
}

/*
 * Builds a paged emoticon keyboard from a list of group maps. setData stores the maps and the
 * target edit text, and then generateData splits each group's items into pages. Plain emoticons go
 * on EmoteInputView pages and action emoticons on ActionEmotionView pages, all appended to one
 * ViewPager. generateView then links the pager, the page indicator and the bottom group selector.
 * pageCountList holds each group's page count and pageTotalCoutList the pager index of its first
 * page. These two lists map page positions to groups and back. Action emoticon taps are passed to
 * the OnEmotionItemClickListener with style ACTIONEMOTION.
 */
package com.pelvara.app.oa.chat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.adapter.ViewPaperAdapter;
import com.pelvara.design.emoticon.ActionEmotion;
import com.pelvara.design.emoticon.EmoteInputView;
import com.pelvara.design.emoticon.EmoticonsEditText;
import com.pelvara.design.view.pagerview.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllEmotionInputView extends RelativeLayout {
    /**
     * Values expected under each group map's "style" key. A group with any other style adds no
     * pages and no entries to the page lists.
     */
    public static final int EMOTION = 0;
    public static final int ACTIONEMOTION = 1;


    private MyViewPager viewPager;
    private EmotionGroupSelectView groupSelectView;
    private EmotionPagerIndicator indicator;

    private EmoticonsEditText editText;
    private List<HashMap<String, Object>> data;
    /**
     * Parallel lists indexed by group. For groups of 3 and 2 pages, pageCountList is [3, 2] and
     * pageTotalCoutList is [0, 3].
     */
    public List<Integer> pageCountList = new ArrayList<>();
    public List<Integer> pageTotalCoutList = new ArrayList<>();
    /**
     * Running page total while groups are built; each group's start index is read from it before
     * it grows.
     */
    private int pageTmpCount = 0;
    public List<View> viewList = new ArrayList<>();
    private List<HashMap<String, Bitmap>> groupList = new ArrayList<>();

    private OnEmotionItemClickListener itemClickListener;

    /**
     * Group whose pages are on screen. It starts at 0 to match the indicator's initial state set
     * in generateView.
     */
    private int currentGroup = 0;

    public AllEmotionInputView(Context context) {
        super(context);
        init();
    }

    public AllEmotionInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AllEmotionInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.emotion_input_view, this);
        groupSelectView = (EmotionGroupSelectView) findViewById(R.id.bottomEmotionSelectView);
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        indicator = (EmotionPagerIndicator) findViewById(R.id.viewflowindic);
    }

    /**
     * The edit text must be stored before generateData, because every EmoteInputView page receives
     * it. The lists are appended to rather than cleared, and each call adds another page listener.
     */
    public void setData(List<HashMap<String, Object>> data, EmoticonsEditText editText) {
        this.data = data;
        this.editText = editText;
        generateData();
        generateView();
        this.invalidate();
    }

    private void generateView() {
        // Reads group 0, so the data must contain at least one group of a known style, or get(0)
        // throws.
        indicator.onCountChange(pageCountList.get(0), 0);
        indicator.initData(viewPager, pageCountList.get(0), 0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Finds the group whose page range holds the selected page. With starts [0, 3] and
                // counts [3, 2], page 4 satisfies 3 <= 4 < 5, so it is group 1. If nothing
                // matches, group 0 is used.
                int tmp = 0;
                for (int i = 0; i < pageTotalCoutList.size(); i++) {
                    if (arg0 < pageTotalCoutList.get(i) + pageCountList.get(i) && arg0 >= pageTotalCoutList.get(i)) {
                        tmp = i;
                        break;
                    }
                }
                // The indicator and selector are updated only when a swipe crosses into another
                // group.
                if (tmp != currentGroup) {
                    indicator.onCountChange(pageCountList.get(tmp), pageTotalCoutList.get(tmp));
                    groupSelectView.setSelectItem(tmp);
                    currentGroup = tmp;
                }
            }

        });
        groupSelectView.setOnItemClickListener(new EmotionGroupSelectView.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Jumps to the group's first page. onPageSelected then sets currentGroup, unless
                // the target page is already the current one.
                viewPager.setCurrentItem(pageTotalCoutList.get(position));
                indicator.onCountChange(pageCountList.get(position), pageTotalCoutList.get(position));
            }
        });
    }

    private void generateData() {
        for (int i = 0; i < data.size(); i++) {
            HashMap<String, Object> map = data.get(i);
            HashMap<String, Bitmap> groupMap = new HashMap<>();
            // Each group map must carry "style", "width" and "height" as integers, plus "icon",
            // "new" and "data". A missing integer key fails on unboxing and a wrong type fails on
            // the cast.
            int style = (int) map.get("style");
            Bitmap icon = (Bitmap) map.get("icon");
            Bitmap newxx = (Bitmap) map.get("new");
            groupMap.put("icon", icon);
            groupMap.put("new", newxx);
            groupList.add(groupMap);
            int width = (int) map.get("width");
            int height = (int) map.get("height");

            if (style == EMOTION) {
                List emoticonsList = (List) map.get("data");
                int count = emoticonsList.size() - 1;
                int pageSize = width * height;
                // (size - 1) / pageSize + 1 is the ceiling of size / pageSize for a non-empty
                // list. With pageSize 21, 21 items give 20/21 + 1 = 1 page and 22 items give 2
                // pages. An empty list gives -1/21 + 1 = 1 empty page.
                int pageCnt = count / pageSize + 1;
                pageCountList.add(pageCnt);
                pageTotalCoutList.add(pageTmpCount);
                pageTmpCount += pageCnt;
                for (int j = 0; j < pageCnt; j++) {
                    List list = new ArrayList();
                    for (int k = 0; k < pageSize; k++) {
                        // Index into the group's list: earlier pages take j * pageSize items, and
                        // k is the slot on this page. The last page stops at the list's end.
                        int index = j * width * height + k;
                        if (index >= emoticonsList.size()) {
                            break;
                        }
                        list.add(emoticonsList.get(index));
                    }
                    EmoteInputView inputView = new EmoteInputView(getContext(), list);
                    inputView.setEditText(editText);
                    viewList.add(inputView);
                }
            } else if (style == ACTIONEMOTION) {
                List<ActionEmotion> emoticonsList = (List<ActionEmotion>) map.get("data");
                int count = emoticonsList.size() - 1;
                int pageSize = width * height;
                int pageCnt = count / pageSize + 1;
                pageCountList.add(pageCnt);
                pageTotalCoutList.add(pageTmpCount);
                pageTmpCount += pageCnt;
                for (int j = 0; j < pageCnt; j++) {
                    // Final so the click listener captures this page's sublist. The index
                    // ActionEmotionView reports is a position within the page, not within the
                    // group.
                    final List<ActionEmotion> list = new ArrayList<ActionEmotion>();
                    for (int k = 0; k < pageSize; k++) {
                        int index = j * width * height + k;
                        if (index >= emoticonsList.size()) {
                            break;
                        }
                        list.add(emoticonsList.get(index));
                    }
                    ActionEmotionView aView = new ActionEmotionView(getContext(), list);
                    aView.setOnItemClickListener(new ActionEmotionView.OnItemClickListener() {
                        @Override
                        public void onItemClick(ActionEmotionView view, int index) {
                            // The listener field is read at tap time, so it must be set before the
                            // user taps an action emoticon.
                            itemClickListener.onEmotionItemClick(ACTIONEMOTION, list.get(index));
                        }
                    });
                    viewList.add(aView);
                }
            }
        }
        // groupList is filled in group order, so selector positions line up with the indexes of
        // the two page lists.
        groupSelectView.setData(groupList);
        ViewPaperAdapter adapter = new ViewPaperAdapter(viewList);
        viewPager.setAdapter(adapter);

    }

    public void setOnItemClickListener(OnEmotionItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnEmotionItemClickListener {
        void onEmotionItemClick(int style, Object object);
    }

}

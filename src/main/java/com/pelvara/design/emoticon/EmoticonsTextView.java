/*
 * Holds the static emotion registry and a text view that renders it. init fills the maps and lists
 * on a background thread, which is why they are a synchronized map and copy-on-write lists read
 * from the UI thread; EmoteInputView and EmoticonsEditText read the same collections. setText
 * swaps each known code for an ImageSpan of its small drawable, the same way EmoticonsEditText
 * does.
 */
package com.pelvara.design.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import bolts.Task;

import com.pelvara.design.view.SpanTextView;
import com.pelvara.lib.design.R;
import com.qiyu.wbg.ContextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmoticonsTextView extends SpanTextView {
    /**
     * Code to big drawable id; mSmallEmoticonsId below maps the same codes to the small drawables
     * used for inline spans.
     */
    public static Map<String, Integer> mEmoticonsId = Collections.synchronizedMap(new HashMap<String, Integer>());
    public static Map<String, Integer> mSmallEmoticonsId = Collections.synchronizedMap(new HashMap<String, Integer>());
    /**
     * Grid entries in display order, including the delete entries init inserts.
     */
    public static List<Emotions> emotionList = new CopyOnWriteArrayList<Emotions>();
    public static List<ActionEmotion> actionEmotionList = new CopyOnWriteArrayList<ActionEmotion>();
    public static List<ActionEmotion> actionEmotionNewList = new CopyOnWriteArrayList<ActionEmotion>();

    public EmoticonsTextView(Context context) {
        super(context);
    }

    public EmoticonsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EmoticonsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            super.setText(replace(text), type);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * 把输入的字符转换为Pattern
     */
    private Pattern buildPattern() {
        // Same construction as in EmoticonsEditText: an empty list yields the pattern ")", which
        // fails to compile, and replace then returns the text unchanged.
        StringBuilder patternString = new StringBuilder(emotionList.size() * 3);
        patternString.append('(');
        for (int i = 0; i < emotionList.size(); i++) {
            patternString.append(Pattern.quote(emotionList.get(i).code));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    private CharSequence replace(CharSequence text) {
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            Pattern pattern = buildPattern();
            Matcher matcher = pattern.matcher(text);
            // find resumes after each match, so codes are spanned left to right without overlap.
            while (matcher.find()) {
                if (mSmallEmoticonsId.containsKey(matcher.group())) {
                    int resId = mSmallEmoticonsId.get(matcher.group());
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                    if (bitmap != null) {
                        ImageSpan span = new ImageSpan(getContext(), bitmap);
                        builder.setSpan(span, matcher.start(), matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return builder;
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Each call appends another full set to the lists while the maps only overwrite, so calling it
     * more than once duplicates grid entries. Nothing waits for the task, so readers may see the
     * collections empty or partly filled.
     */
    public static void init(final Context context) {

        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // The package name obtained here is passed to every getIdentifier lookup below.
                String appName = ContextUtil.getPackageName("design");
                String[] emotions = context.getResources().getStringArray(R.array.emotions);
                // Assumes R.array.emotions has at least 70 items; item i-1 becomes the code
                // "[item]", and the drawables hzemoticon_big_i and hzemoticon_i are looked up by
                // name, getIdentifier giving 0 for a missing one.
                for (int i = 1; i <= 70; i++) {
                    String key = "[" + emotions[i - 1] + "]";
                    int resId = context.getResources().getIdentifier("hzemoticon_big_" + i, "drawable", appName);
                    int smallResId = context.getResources().getIdentifier("hzemoticon_" + i, "drawable", appName);
                    mEmoticonsId.put(key, resId);
                    mSmallEmoticonsId.put(key, smallResId);
                    // The grid shows the big drawable, while text spans use the small one.
                    Emotions emo = new Emotions(resId, key);
                    emotionList.add(emo);
                }
                // One shared delete instance goes in after each 20 emotions: inserting at 20 in
                // the 70-item list shifts the rest, so 41, 62 and 73 each land after the next
                // group (the last group has 10). The list ends with 74 entries, the last being
                // delete, which EmoteInputView relies on.
                Emotions delete = new Emotions(R.drawable.emotions_delete, "[删除]");
                emotionList.add(20, delete);
                emotionList.add(41, delete);
                emotionList.add(62, delete);
                emotionList.add(73, delete);

                String[] beetleEmotionNames = new String[]{"580d7566c62d783b4971431c",
                        "580d75cfccaa888ec563a9af",
                        "580d760f1605c1fce67efec5",
                        "580d762dea7354d228a66743",
                        "580d764ab5dc05598c7044b4",
                        "580d76694b45674accde2d95",
                        "580d7688c486e296520c02ff",
                        "580d76a5b15de5e2fbdb3ce2",
                        "580d76c08e7a1de530d43f47",
                        "580d76d8bb0d1b6209dc6310",
                        "580d76f1ae50cbd1cc674e78",
                        "580d770bc5c90054b2c1e5d3",
                        "580d7724e103f3d491c33660",
                        "580d773ce103f3d491c33676",
                        "580d775718962f80e8e7f790",
                        "580d7773d2864b5fadc87967",
                        "580d778e2d441dd0fd0e0f6c",
                        "580d77c048b03736aa4c9c1e",
                        "580d77d98b887c5212ea8e4b",
                        "580d77fbd6dd0f669a6472a4",
                        "580d7818b6076829db79a239",
                        "580d78323579c9b28953c983",
                        "580d784949ef9afbf1b821c6",
                        "580d786592299139289beae3"
                };
                // The name array must be at least as long as this string array, or the loop throws
                // on the background thread; each description pairs with the name at the same
                // index.
                String[] descriptions = context.getResources().getStringArray(R.array.action_emotions);
                for (int i = 0; i < descriptions.length; i++) {
                    // The drawable name is the fixed prefix plus the name, the same one
                    // ActionEmotion rebuilds from its suffix.
                    int resId = context.getResources().getIdentifier(
                            "hz_action_emotion" + beetleEmotionNames[i], "drawable", appName);
                    ActionEmotion emo = new ActionEmotion(context, resId, beetleEmotionNames[i], descriptions[i]);
                    actionEmotionList.add(emo);
                }

                String[] wechatEmotionNames = new String[]{"641bf03483ed1310452ab67a",
                        "641bf02f71c26817cb50ad6c",
                        "641bf03183ed1310452ab674",
                        "641bf03283ed1310452ab678",
                        "641bf03283ed1310452ab677",
                        "641bf03083ed1310452ab672",
                        "641bf03171c26817cb50ad6d",
                        "641befcf79f245b563582644",
                        "641bf03383ed1310452ab679",
                        "641bf03083ed1310452ab673",
                        "641bf03283ed1310452ab676",
                        "641bf03371c26817cb50ad6e",
                        "641bf030b6a242b8e87176e0",
                        "641bf033b6a242b8e87176e1",
                        "641bf03183ed1310452ab675",
                        "641bf02ab6a242b8e87176de"
                };
                // Same pairing for the second set of names, collected into actionEmotionNewList.
                descriptions = context.getResources().getStringArray(R.array.action_emotions_new);
                for (int i = 0; i < descriptions.length; i++) {
                    int resId = context.getResources().getIdentifier(
                            "hz_action_emotion" + wechatEmotionNames[i], "drawable", appName);
                    ActionEmotion emo = new ActionEmotion(context, resId, wechatEmotionNames[i], descriptions[i]);
                    actionEmotionNewList.add(emo);
                }
                return null;
            }
        });
    }
}

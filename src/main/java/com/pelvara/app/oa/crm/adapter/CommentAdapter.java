/*
 * Renders a mixed list of CRM comment entries in a RecyclerView, picking one of several row
 * layouts from each entry's subtype. getItemViewType passes the subtype to onCreateViewHolder,
 * which inflates the matching layout and holder. onBindViewHolder then fills the shared header
 * (avatar, name, date, year separator) on every holder and a type-specific body, most of which is
 * parsed from JSON stored in the comment's content. Row clicks are forwarded with the position
 * string kept in the view tag, and call-record rows drive the injected AudioPlayer and fetch
 * recordings through DownAudioUtil. firstIdByYear and audioUrl are shared across bindings, so what
 * they hold depends on the order in which rows are bound.
 */
package com.pelvara.app.oa.crm.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.app.oa.crm.utils.TimeUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.lib.sdk.audio.AudioPlayer;
import com.pelvara.lib.sdk.audio.DownAudioUtil;
import com.pelvara.lib.sdk.convert.Convert;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every row's itemView, so one instance handles all row clicks and
 * forwards them to itemClickListener.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    /**
     * The caller's list is kept by reference, not copied, so later changes to it appear once the
     * adapter is notified.
     */
    private List<CrmCommentModel> comments;
    private Activity activity;

    /**
     * Maps a year to the id of the first comment from that year that was bound. It decides which
     * row shows the year separator and is only ever added to.
     */
    private SparseArray<Long> firstIdByYear = new SparseArray<>();
    /**
     * Read once in the constructor, so it stays fixed for the adapter's lifetime. Comments from
     * this year never show a year separator.
     */
    private int currentYear;

    /**
     * Selects the row and bubble backgrounds in onBindViewHolder. Any value other than 1 or 2
     * leaves whatever background the recycled view already had.
     */
    private int backgroundStyle = 1;

    private OnRecyclerViewItemClickListener itemClickListener = null;
    /**
     * Set from outside through setAudioPlayer. Record rows read and control it while binding and
     * on click.
     */
    private AudioPlayer audioPlayer;
    /**
     * Overwritten each time a record row with a begin time is bound. Each click listener captures
     * its own copy in a final local, so this field itself only holds the URL of the latest bound
     * record row.
     */
    private String audioUrl;

    public CommentAdapter(List<CrmCommentModel> comments, Activity activity) {
        this.comments = comments;
        this.activity = activity;

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
    }

    @Override
    public void onClick(View view) {
        // The tag is the position string that onBindViewHolder put on itemView, so the listener
        // gets the adapter position as text, not a comment id.
        if (itemClickListener != null) itemClickListener.onItemClick(view, (String) view.getTag());
    }

    /**
     * Retained only in source. It marks the argument of setBackgroundStyle and defines no values
     * of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BackgroundType {
    }

    public void setBackgroundStyle(@BackgroundType int backgroundStyle) {
        // Takes effect the next time rows are bound, because the backgrounds are applied in
        // onBindViewHolder and not here.
        this.backgroundStyle = backgroundStyle;//1为灰色背景。2为白色背景
    }

    @Override
    public int getItemViewType(int position) {
        // The comment's subtype is used directly as the view type, so the numbers tested in
        // onCreateViewHolder are subtype values.
        return comments.get(position).getSubType();
    }

    public interface OnRecyclerViewItemClickListener
    {
        void onItemClick(View view, String position);
    }

    public void setItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setAudioPlayer(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Each branch inflates without attaching and then replaces the layout params with full
        // width and wrapped height, whatever the layout's root declared. Subtypes 9 to 15 each get
        // their own layout, 0 to 4 share the normal layout, and any other value gets the normal
        // layout inside UnKnownCommentViewHolder, which binds only a notice.
        if (viewType == 13) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_schedule, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new ScheduleViewHolder(view);
        } else if (viewType == 10) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_outside, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new OutsideViewHolder(view);
        } else if (viewType == 12) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_task, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new TaskViewHolder(view);
        } else if (viewType == 11) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_report, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new ReportViewHolder(view);
        } else if (viewType == 14) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_project, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new ProjectViewHolder(view);
        } else if (viewType == 15) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_approve, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new ApprovalViewHolder(view);
        } else if (viewType == 9) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_record, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new RecordViewHolder(view);
        }else if (viewType == 0 || viewType == 2
                || viewType == 1 || viewType == 3 || viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_normal, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new CrmCommentViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_comment_list_item_normal, parent, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new UnKnownCommentViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the first row gets 5dp of top padding. Every other position resets it to 0, because
        // a recycled view may have been row 0 before.
        holder.itemView.setPadding(0, position == 0 ? Utils.dpToPx(5) : 0, 0, 0);

        // Read back in onClick to report which position was tapped.
        holder.itemView.setTag(String.valueOf(position));

        CrmCommentModel comment = comments.get(position);
        String username = "";
        // The creator info can be missing. In that case the name stays empty, the avatar is
        // cleared, and tapping the avatar shows the deleted-user toast.
        final UserMeta userMeta = comment.getCreatedByIdInfo();
        if(userMeta != null) {
            username = userMeta.fullname;
        }
        // The month is formatted with a 月 suffix and the day as two digits, both from the same
        // creation timestamp. The time is formatted separately from its string form.
        String month = DateUtils.formatWithPattern(comment.getCreatedAt(), "MM月");
        String day = DateUtils.formatWithPattern(comment.getCreatedAt(), "dd");
        String time = DateUtils.formatTimeOnly(String.valueOf(comment.getCreatedAt()));

        // Every holder created in onCreateViewHolder extends CommentBaseViewHolder, so this header
        // block runs for all rows before the type-specific body below.
        if (holder instanceof CommentBaseViewHolder) {
            CommentBaseViewHolder finalHolder = (CommentBaseViewHolder) holder;
            // Style 1 pairs a grey row with the white bubble drawable, and style 2 pairs a white
            // row with the grey bubble, so the bubble always contrasts with the row.
            if (backgroundStyle == 1) {
                finalHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.color_f5f5f5));
                finalHolder.rightLayout.setBackground(activity.getResources().getDrawable(R.drawable.crm_comment_item_bg));
            } else if (backgroundStyle == 2) {
                finalHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
                finalHolder.rightLayout.setBackground(activity.getResources().getDrawable(R.drawable.crm_comment_item_bg_grey));
            }
            finalHolder.itemView.setOnClickListener(this);

            // 设置用户头像
            finalHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 状态 3 表示用户已被删除
                    if(userMeta != null && !userMeta.status.equals(String.valueOf(3))){
                        UserContactDetailActivity.runActivity(activity, userMeta.id);
                    }else
                        Toast.makeText(activity, "该用户已被删除", Toast.LENGTH_SHORT).show();
                }
            });
            // Setting an empty URI clears any avatar left over from a recycled row.
            if(userMeta == null) {
                finalHolder.avatarView.setImageURI("");
            } else {
                String url = ImageUtil.buildUrl(userMeta.avatar, ImageUtil.ImageType.IAMGAE_SMALL);
                finalHolder.avatarView.setImageURI(url);
            }

            finalHolder.usernameText.setText(username);

            // 年份分隔显示
            int createdYear = StringUtils.toInt(DateUtils.formatWithPattern(comment.getCreatedAt(), "yyyy"));
            if (currentYear == createdYear) {
                finalHolder.acrossYearLayout.setVisibility(View.GONE);
            } else {
                // The first comment bound for a past year claims that year. For year Y, if id 7 is
                // bound before id 5, id 7 shows "Y年" and id 5 hides it, even after scrolling back
                // and rebinding. The claim depends on bind order, not list order.
                if (firstIdByYear.indexOfKey(createdYear)>= 0 ) {
                    if (firstIdByYear.get(createdYear) == comment.getId()) {
                        finalHolder.acrossYearLayout.setVisibility(View.VISIBLE);
                        finalHolder.acrossYearText.setText(createdYear + "年");
                    } else {
                        finalHolder.acrossYearLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Records this comment as the owner of the year so that later rows of the same
                    // year hide their separator.
                    firstIdByYear.put(createdYear, comment.getId());
                    finalHolder.acrossYearLayout.setVisibility(View.VISIBLE);
                    finalHolder.acrossYearText.setText(createdYear + "年");
                }
            }

            finalHolder.monthText.setText(month);
            finalHolder.dayText.setText(day);
            finalHolder.timeText.setText(time);
        }

        if (holder instanceof UnKnownCommentViewHolder) {
            UnKnownCommentViewHolder finalHolder = (UnKnownCommentViewHolder) holder;

            // This gray text color stays on the view because this holder type only ever binds this
            // message.
            finalHolder.contentText.setTextColor(activity.getResources().getColor(R.color.color_999999));
            finalHolder.contentText.setText("不支持显示该类型，建议升级客户端版本");
        } else if (holder instanceof CrmCommentViewHolder) {
            CrmCommentViewHolder finalHolder = (CrmCommentViewHolder) holder;
            // 显示点赞数和评论数
            finalHolder.likeCountText.setText(String.valueOf(comment.getLikeCount()));
            finalHolder.commentCountText.setText(String.valueOf(comment.getReplyCount()));

            // Text content takes priority. File names are shown only when there is no text, no
            // image attachment string and at least one new attachment. If none of these holds, the
            // text view is hidden.
            String content = comment.getContent();
            if (!TextUtils.isEmpty(content)) {
                finalHolder.contentText.setVisibility(View.VISIBLE);
                finalHolder.contentText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                // Clears any attachment icon a recycled row left on the text view, because the
                // file-name branch below adds one.
                finalHolder.contentText.setCompoundDrawables(null, null, null, null);
                finalHolder.contentText.setMaxLines(3);
                finalHolder.contentText.setText(content);
            } else if (TextUtils.isEmpty(comment.getAttachment()) && comment.getNewAttachments() != null && comment.getNewAttachments().size() > 0) {
                finalHolder.contentText.setVisibility(View.VISIBLE);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.attchment_icon);
                if (drawable != null) {
                    // Compound drawables need explicit bounds to be drawn. Here they are 16dp
                    // square with 5dp of padding before the text.
                    drawable.setBounds(0, 0, Utils.dpToPx(16), Utils.dpToPx(16));
                    finalHolder.contentText.setCompoundDrawables(drawable, null, null, null);
                    finalHolder.contentText.setCompoundDrawablePadding(Utils.dpToPx(5));
                }
                finalHolder.contentText.setMaxLines(1);

                 // The first file's name is shown on one line. With more than one file, the name
                 // is cut to 10 characters and a gray count suffix is added.
                 String name = comment.getNewAttachments().get(0).name;
                if (comment.getNewAttachments().size() > 1) {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    // For three files where the first is "ProjectPlanFinal.docx" (21 characters),
                    // name becomes "ProjectPla" and nameAfter becomes " ..等3个文件" (8 characters).
                    // Range 0 to 10 is colored #333333 and range 10 to 18 is colored #808080.
                    if (name.length() > 10)
                        name = name.substring(0, 10);
                    String nameAfter = " ..等" + comment.getNewAttachments().size() + "个文件";
                    stringBuilder.append(name).append(nameAfter);
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#808080")), name.length(), name.length() + nameAfter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    finalHolder.contentText.setText(stringBuilder);
                } else {
                    finalHolder.contentText.setText(name);
                }
            } else {
                finalHolder.contentText.setVisibility(View.GONE);
            }

            // 显示图片
            if (!TextUtils.isEmpty(comment.getAttachment())) {
                finalHolder.imagesLayout.setVisibility(View.VISIBLE);
                bindAttachments(finalHolder, comment);
            } else {
                finalHolder.imagesLayout.setVisibility(View.GONE);
            }
        } else if (holder instanceof ScheduleViewHolder) {
            ScheduleViewHolder finalHolder = (ScheduleViewHolder) holder;
            // 显示评论数
            finalHolder.commentCountText.setText(String.valueOf(comment.getReplyCount()));

            // Any nonzero status shows the delete marker, and zero hides it. The same check is
            // repeated in each typed holder that has deleteText.
            finalHolder.deleteText.setVisibility(comment.getStatus() != 0 ? View.VISIBLE : View.GONE);

            // The content is a JSON object. optString and optLong give an empty string and 0 for
            // missing keys. If parsing fails, the trace is printed and the body views keep what
            // they showed before.
            try {
                JSONObject content = new JSONObject(comment.getContent());
                String scheduleName = content.optString("content");

                finalHolder.scheduleNameText.setText(scheduleName);
                // Both timestamps are converted to strings before formatting. A missing key
                // becomes 0 and is formatted like any other value.
                finalHolder.scheduleStartText.setText(DateUtils.formatDateTime(Long.toString(content.optLong("startAt"))));
                finalHolder.scheduleEndText.setText(DateUtils.formatDateTime(Long.toString(content.optLong("endAt"))));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (holder instanceof OutsideViewHolder) {
            OutsideViewHolder finalHolder = (OutsideViewHolder) holder;
            // 显示点赞数和评论数
            finalHolder.likeCountText.setText(String.valueOf(comment.getLikeCount()));
            finalHolder.commentCountText.setText(String.valueOf(comment.getReplyCount()));

            finalHolder.deleteText.setVisibility(comment.getStatus() != 0 ? View.VISIBLE : View.GONE);

            try {
                // The title, poi and place keys are read with optString, so missing keys show as
                // empty text.
                JSONObject content = new JSONObject(comment.getContent());

                String title = content.optString("title");
                String place = content.optString("place");
                String poi = content.optString("poi");
                finalHolder. outsideNameText.setText(title);
                finalHolder.poiText.setText(poi);
                finalHolder.placeText.setText(place);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof TaskViewHolder) {
            TaskViewHolder finalHolder = (TaskViewHolder) holder;
            // 显示点赞数和评论数
            finalHolder.likeCountText.setText(String.valueOf(comment.getLikeCount()));
            finalHolder.commentCountText.setText(String.valueOf(comment.getReplyCount()));

            finalHolder.deleteText.setVisibility(comment.getStatus() != 0 ? View.VISIBLE : View.GONE);


            try {
                JSONObject content = new JSONObject(comment.getContent());

                // A missing principalIds key is treated as an empty array. Its entries are copied
                // into a String array for Contact.buildIdsString. A getString failure is caught by
                // the JSONException handler below.
                JSONArray actorIdsJson = content.optJSONArray("principalIds");
                if (actorIdsJson == null) actorIdsJson = new JSONArray();
                String[] actorIds = new String[actorIdsJson.length()];
                for (int i = 0; i < actorIdsJson.length(); i++) {
                    actorIds[i] = actorIdsJson.getString(i);
                }
                finalHolder.taskActorText.setText(Contact.buildIdsString(actorIds));
                finalHolder.taskNameText.setText(content.optString("title"));
                String dueDate = content.optString("dueDate");
                // An empty or missing dueDate shows "未限制" instead of a date.
                if(!TextUtils.isEmpty(dueDate)) finalHolder.taskEndText.setText(DateUtils.formatDateTime(dueDate));
                else finalHolder.taskEndText.setText("未限制");

                // The complete icon is shown only when the task JSON status is exactly 2. Other
                // values, including a missing status, hide it.
                if (content.optInt("status") == 2) {
                    finalHolder.completeIcon.setVisibility(View.VISIBLE);
                } else {
                    finalHolder.completeIcon.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof ReportViewHolder) {
            ReportViewHolder finalHolder = (ReportViewHolder) holder;
            // 显示点赞数和评论数
            finalHolder.likeCountText.setText(String.valueOf(comment.getLikeCount()));
            finalHolder.commentCountText.setText(String.valueOf(comment.getReplyCount()));

            finalHolder.deleteText.setVisibility(comment.getStatus() != 0 ? View.VISIBLE : View.GONE);

            try {
                JSONObject content = new JSONObject(comment.getContent());

                finalHolder.reportNameText.setText(content.optString("title"));
                finalHolder.reportContentText.setText(content.optString("content"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof ProjectViewHolder) {
            ProjectViewHolder finalHolder = (ProjectViewHolder) holder;
            finalHolder.deleteText.setVisibility(comment.getStatus() != 0 ? View.VISIBLE : View.GONE);

            try {
                JSONObject content = new JSONObject(comment.getContent());

                finalHolder.projectNameText.setText(content.optString("title"));
                // getJSONArray throws when leaders is missing or is not an array. That exception
                // is caught below, so the owner and date views keep what they showed before.
                JSONArray actorIdsJson = content.getJSONArray("leaders");
                // The leaders array is turned back into JSON text and parsed through Gson's
                // TypeToken into a list of Long ids. Those ids are resolved into contact names by
                // ContactDoc, and an empty list leaves the owner text empty.
                List<Long> ownerIdList = Convert.fromJson(actorIdsJson.toString(), new TypeToken<ArrayList<Long>>() {
                }.getType());
                String owners = "";
                if (ArrayUtils.isNotEmpty(ownerIdList)) {
                    owners = ArrayUtils.joinContactNames(ContactDoc.getInstance().getContactsByIds(ownerIdList));
                }
                finalHolder.projectOwnerText.setText(owners);

                finalHolder.projectDateText.setText(content.optString("projectDate"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof ApprovalViewHolder) {
            ApprovalViewHolder finalHolder = (ApprovalViewHolder) holder;
            finalHolder.deleteText.setVisibility(comment.getStatus() != 0 ? View.VISIBLE : View.GONE);

            try {
                JSONObject content = new JSONObject(comment.getContent());

                // The name, type and state values are shown as raw strings, with no mapping, and
                // are empty when the keys are missing.
                finalHolder.approveNameText.setText(content.optString("name"));
                finalHolder.approvalTypeText.setText(content.optString("type"));
                finalHolder.approvalStatusText.setText(content.optString("state"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (holder instanceof RecordViewHolder) {
            final RecordViewHolder finalHolder =(RecordViewHolder) holder;
            // Unlike the other branches, this one catches every Exception, so any failure while
            // parsing or binding leaves the remaining record views as they were.
            try {
                JSONObject json = new JSONObject(comment.getContent());
                String phone = json.optString("phone");

                //根据呼叫类型显示统一图标
                String callType = json.optString("callType");
                // Only callType values dialout and dialTransfer count as outgoing. Any other
                // value, including a missing one, shows the incoming icon and label.
                if (TextUtils.equals(callType, "dialout") || TextUtils.equals(callType, "dialTransfer")) {
                    finalHolder.callTypeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_call_out));
                    finalHolder.callPeopleHint.setText("呼出人");
                } else {
                    finalHolder.callTypeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_call_in));
                    finalHolder.callPeopleHint.setText("呼入人");
                }

                //呼出人
                JSONObject inviterJson = json.optJSONObject("principalIdInfo");
                // The principal info sub-object is converted to UserMeta by round-tripping through
                // its JSON text. When it is absent, the caller name view is not updated.
                if (inviterJson != null) {
                    UserMeta user = Convert.fromJson(String.valueOf(inviterJson), UserMeta.class);
                    if (user != null) {
                        finalHolder.callPeopleText.setText(user.fullname);
                    }
                }
                finalHolder.phoneText.setText(phone);

                // A default of -1 marks a missing beginAt. In that case the time, download and
                // duration views are all hidden and no click listener is set.
                long beginAt = json.optLong("beginAt", -1);
                if (beginAt == -1) {
                    finalHolder.callTimeHint.setVisibility(View.GONE);
                    finalHolder.callTimeText.setVisibility(View.GONE);
                    finalHolder.downloadIcon.setVisibility(View.GONE);
                    finalHolder.recordSizeText.setVisibility(View.GONE);
                } else {
                    finalHolder.callTimeHint.setVisibility(View.VISIBLE);
                    finalHolder.callTimeText.setVisibility(View.VISIBLE);
                    finalHolder.downloadIcon.setVisibility(View.VISIBLE);
                    finalHolder.recordSizeText.setVisibility(View.VISIBLE);
                    finalHolder.callTimeText.setText(DateUtils.formatDateTimeStandard(beginAt));
                    long callTime = json.optLong("callTime");
                    // callTime is divided by 1000 before formatting, which treats it as
                    // milliseconds. For example, 125000 becomes 125 and is passed to
                    // TimeUtils.formatDuration.
                    finalHolder.recordSizeText.setText(TimeUtils.formatDuration((int) (callTime / 1000)));

                    //设置download微件

                    JSONObject recordFileMetaJson = json.optJSONObject("recordFileMeta");
                    // The URL from recordFileMeta is preferred. When that object is absent, the
                    // plain recordFile string is used. A meta object that fails to convert yields
                    // a null URL.
                    if(recordFileMetaJson != null) {
                        CommonFileModel commonFileModel = Convert.fromJson(String.valueOf(recordFileMetaJson), CommonFileModel.class);
                        audioUrl = commonFileModel != null ? commonFileModel.url : null;
                    } else {
                        audioUrl = json.optString("recordFile");
                    }
                    // Copied into a final local so that this row's listener and download callback
                    // keep this URL even after audioUrl is overwritten by later binds.
                    final String url = audioUrl;
                    // The tag lets the download callback check whether this view still shows the
                    // same recording after recycling.
                    finalHolder.downloadIcon.setTag(url);
                    // The icon reflects three states. Pause shows when the cached file is the
                    // player's current source and it is playing, play shows when the file is
                    // cached, and download shows otherwise.
                    if (DownAudioUtil.isCached(url)) {
                        if (audioPlayer.isPlaying()
                                && TextUtils.equals(audioPlayer.getDataSource(), DownAudioUtil.getCachePath(url)))
                            finalHolder.downloadIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_pause));
                        else
                            finalHolder.downloadIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_play));
                    } else {
                        finalHolder.downloadIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_download));
                    }

                    // OnSingleClickListener is used for the tap handler on the download icon.
                    finalHolder.downloadIcon.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // When the recording is cached and is already the player's source, a
                            // tap pauses it if playing, or starts it if still loading. Any other
                            // cached recording stops the player and loads the new file.
                            if (DownAudioUtil.isCached(url)) {
                                //已下载，则resetLoad
                                if (TextUtils.equals(audioPlayer.getDataSource(), DownAudioUtil.getCachePath(url))) {
                                    if (audioPlayer.isPlaying())
                                        audioPlayer.pause();
                                    else if (audioPlayer.isLoading())
                                        audioPlayer.start();
                                } else {
                                    // The player is stopped before load so that a different
                                    // recording replaces the current one.
                                    audioPlayer.stop();
                                    audioPlayer.load(DownAudioUtil.getCachePath(url));
                                }
                            } else {
                                // The loading indicator is shown only when the host is a
                                // RootActivity. Every download callback dismisses it under the
                                // same check.
                                if(activity instanceof RootActivity) {
                                    ((RootActivity)activity).showLoading();
                                }

                                DownAudioUtil downAudioUtil = new DownAudioUtil(new DownAudioUtil.DownResultListener() {
                                    @Override
                                    public void onSuccess() {
                                        if(activity instanceof RootActivity) {
                                            ((RootActivity)activity).dismissLoading();
                                        }

                                        Log.i("downSuccess", url);
                                        Log.i("downSuccess urlPath", DownAudioUtil.getCachePath(url));
                                        // The icon is switched to play only if the view's tag
                                        // still equals this URL. If the holder was rebound to
                                        // another recording during the download, its icon is left
                                        // alone.
                                        if (TextUtils.equals((String) finalHolder.downloadIcon.getTag(), url))
                                            finalHolder.downloadIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_record_play));
                                    }

                                    @Override
                                    public void onFailure() {
                                        if(activity instanceof RootActivity) {
                                            ((RootActivity)activity).dismissLoading();
                                        }

                                        // On failure only a toast is shown and the icon stays as
                                        // download, so the user can tap again to retry.
                                        Toast.makeText(activity, "语音下载失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onCancel() {
                                        if(activity instanceof RootActivity) {
                                            ((RootActivity)activity).dismissLoading();
                                        }
                                    }
                                });
                                downAudioUtil.download(url);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list passed to the constructor.
        return comments.size();
    }

    /**
     * Splits the comma-separated attachment string and drops empty pieces. For example,
     * "a.jpg,,b.jpg," gives two paths. More than three paths shows moreImage, because the grid set
     * up in CrmCommentViewHolder displays at most three.
     */
    private void bindAttachments(CrmCommentViewHolder holder, CrmCommentModel comment) {
        List<String> currentAttachments = new ArrayList<>();
        if (comment.getAttachment() != null) {
            String[] attachments = comment.getAttachment().split(",");
            for (String attachment : attachments) {
                if (!TextUtils.isEmpty(attachment))
                    currentAttachments.add(attachment);
            }
        }

        // Always called, even with an empty list, so the container drops paths left from the
        // previous comment bound to this holder.
        holder.attachmentContainer.setPaths(currentAttachments);

        if (currentAttachments.size() > 3) {
            holder.moreImage.setVisibility(View.VISIBLE);
        } else {
            holder.moreImage.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the header views every row layout shares. Each layout inflated in onCreateViewHolder
     * has to contain these ids, because onBindViewHolder uses the views without null checks.
     */
    private static class CommentBaseViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarView;
        TextView monthText;
        TextView dayText;
        TextView timeText;
        TextView usernameText;
        TextView acrossYearText;
        View acrossYearLayout;
        View rightLayout;

        public CommentBaseViewHolder(View itemView) {
            super(itemView);

            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.photoView);
            monthText = (TextView) itemView.findViewById(R.id.tv_comment_month);
            dayText = (TextView) itemView.findViewById(R.id.tv_comment_day);
            timeText = (TextView) itemView.findViewById(R.id.tv_comment_time);
            usernameText = (TextView) itemView.findViewById(R.id.username);
            acrossYearText = (TextView) itemView.findViewById(R.id.tv_across_year);
            acrossYearLayout = itemView.findViewById(R.id.layout_across_year);
            rightLayout = itemView.findViewById(R.id.layout_right);
        }
    }

    /**
     * A non-static inner class because its constructor uses the adapter's activity to build the
     * AttachmentContainer.
     */
    class CrmCommentViewHolder extends CommentBaseViewHolder {
        TextView likeCountText;
        TextView commentCountText;
        TextView contentText;
        LinearLayout imagesLayout;
        FrameLayout imagesContainer;
        AttachmentContainer attachmentContainer;
        ImageView moreImage;

        public CrmCommentViewHolder(View itemView) {
            super(itemView);

            likeCountText = (TextView) itemView.findViewById(R.id.tv_like_count);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            imagesLayout = (LinearLayout) itemView.findViewById(R.id.images_layout);
            imagesContainer = (FrameLayout) itemView.findViewById(R.id.images_container);

            // The container's grid is built in code and added to images_container once per holder.
            // It is limited to three items in three columns, so a single row of images shows.
            attachmentContainer = new AttachmentContainer(activity, false);
            NineGridView gridView = attachmentContainer.getNineGridView();
            gridView.setMaxSize(3);
            gridView.setColumnCount(3);
            imagesContainer.addView(gridView);

            moreImage = (ImageView) itemView.findViewById(R.id.img_more);
        }
    }

    /**
     * The schedule body has a comment count but no like count, so onBindViewHolder sets only the
     * reply count here.
     */
    class ScheduleViewHolder extends CommentBaseViewHolder {
        TextView commentCountText;
        TextView deleteText;
        TextView scheduleNameText;
        TextView scheduleStartText;
        TextView scheduleEndText;

        public ScheduleViewHolder(View itemView) {
            super(itemView);

            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            scheduleNameText = (TextView) itemView.findViewById(R.id.tv_schedule_name);
            scheduleStartText = (TextView) itemView.findViewById(R.id.tv_schedule_start);
            scheduleEndText = (TextView) itemView.findViewById(R.id.tv_schedule_end);
        }
    }

    /**
     * Holds the outside-type body: title, poi and place views filled from the content JSON, plus
     * like, reply and delete views.
     */
    class OutsideViewHolder extends CommentBaseViewHolder {
        TextView likeCountText;
        TextView commentCountText;
        TextView deleteText;
        TextView outsideNameText;
        TextView poiText;
        TextView placeText;

        public OutsideViewHolder(View itemView) {
            super(itemView);

            likeCountText = (TextView) itemView.findViewById(R.id.tv_like_count);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            outsideNameText = (TextView) itemView.findViewById(R.id.tv_outside_name);
            poiText = (TextView) itemView.findViewById(R.id.outside_poi);
            placeText = (TextView) itemView.findViewById(R.id.outside_place);
        }
    }

    /**
     * completeIcon is toggled by the task JSON status, and taskActorText shows the names built
     * from principalIds.
     */
    class TaskViewHolder extends CommentBaseViewHolder {
        TextView likeCountText;
        TextView commentCountText;
        TextView deleteText;
        ImageView completeIcon;
        TextView taskNameText;
        TextView taskActorText;
        TextView taskEndText;

        public TaskViewHolder(View itemView) {
            super(itemView);

            likeCountText = (TextView) itemView.findViewById(R.id.tv_like_count);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            completeIcon = (ImageView) itemView.findViewById(R.id.iv_complete);
            taskNameText = (TextView) itemView.findViewById(R.id.tv_task_name);
            taskActorText = (TextView) itemView.findViewById(R.id.tv_task_actor);
            taskEndText = (TextView) itemView.findViewById(R.id.tv_task_end);
        }
    }

    /**
     * Holds title and body text for report rows, both filled from the content JSON.
     */
    class ReportViewHolder extends CommentBaseViewHolder {
        TextView likeCountText;
        TextView commentCountText;
        TextView deleteText;
        TextView reportNameText;
        TextView reportContentText;

        public ReportViewHolder(View itemView) {
            super(itemView);

            likeCountText = (TextView) itemView.findViewById(R.id.tv_like_count);
            commentCountText = (TextView) itemView.findViewById(R.id.tv_comment_count);
            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            reportNameText = (TextView) itemView.findViewById(R.id.tv_report_name);
            reportContentText = (TextView) itemView.findViewById(R.id.tv_report_content);
        }
    }

    /**
     * This body has no like or reply count views. Its owner text is resolved from the leader ids
     * in the content JSON.
     */
    class ProjectViewHolder extends CommentBaseViewHolder {
        TextView deleteText;
        TextView projectNameText;
        TextView projectOwnerText;
        TextView projectDateText;

        public ProjectViewHolder(View itemView) {
            super(itemView);

            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            projectNameText = (TextView) itemView.findViewById(R.id.tv_project_name);
            projectOwnerText = (TextView) itemView.findViewById(R.id.tv_project_owner);
            projectDateText = (TextView) itemView.findViewById(R.id.tv_project_date);
        }
    }

    /**
     * Holds the approval name, type and state views, which receive the raw JSON strings.
     */
    class ApprovalViewHolder extends CommentBaseViewHolder {
        TextView deleteText;
        TextView approveNameText;
        TextView approvalTypeText;
        TextView approvalStatusText;

        public ApprovalViewHolder(View itemView) {
            super(itemView);

            deleteText = (TextView) itemView.findViewById(R.id.tv_delete);
            approveNameText = (TextView) itemView.findViewById(R.id.tv_approve_name);
            approvalTypeText = (TextView) itemView.findViewById(R.id.tv_approval_type);
            approvalStatusText = (TextView) itemView.findViewById(R.id.tv_approval_status);
        }
    }

    /**
     * downloadIcon doubles as the play and pause button, and its tag holds the URL the row was
     * last bound to.
     */
    class RecordViewHolder extends CommentBaseViewHolder {
        ImageView downloadIcon;
        TextView recordSizeText;

        ImageView callTypeIcon;
        TextView phoneText;
        TextView callPeopleHint;
        TextView callPeopleText;
        TextView callTimeHint;
        TextView callTimeText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            recordSizeText = (TextView) itemView.findViewById(R.id.tv_record_size);

            callTypeIcon = (ImageView) itemView.findViewById(R.id.iv_call_type);
            phoneText = (TextView) itemView.findViewById(R.id.tv_phone);
            callPeopleHint = (TextView) itemView.findViewById(R.id.tv_call_people_hint);
            callPeopleText = (TextView) itemView.findViewById(R.id.tv_call_people);
            callTimeHint = (TextView) itemView.findViewById(R.id.tv_call_time_hint);
            callTimeText = (TextView) itemView.findViewById(R.id.tv_call_time);
        }
    }

    /**
     * Only tv_content is looked up. It shows the unsupported-type notice for subtypes that
     * onCreateViewHolder does not map to a layout.
     */
    class UnKnownCommentViewHolder extends CommentBaseViewHolder {
        TextView contentText;

        public UnKnownCommentViewHolder(View itemView) {
            super(itemView);

            contentText = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}

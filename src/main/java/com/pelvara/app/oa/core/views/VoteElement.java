/*
 * Shows a titled block of vote entries inside an editable or read-only element and lets the user
 * open or remove them. Callers fill the shared `votes` list through addVote or addVotes, and
 * createView inflates the block once and reuses it afterwards. refreshVotes rebuilds the rows from
 * that list, but it does nothing until createView has found the row container, so votes added
 * earlier only appear when the view is first built. Tapping a row opens the vote's detail page by
 * its id; in edit mode a close icon removes that vote and redraws the list.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.hybrid.HybridUriDispatch;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.elements.AbstractElement;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class VoteElement extends AbstractElement {
    /**
     * The vote list behind the rows; getVotes hands out this same list, so callers can change it
     * without a redraw.
     */
    private List<VoteModel> votes = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    View rootView;
    // 投票
    LinearLayout voteContainer;

    /**
     * No source data is passed in; a fresh EModel is created only to carry the block title, which
     * createView shows.
     */
    public VoteElement() {
        super(null);
        model = new EModel();
        model.setName("问卷");
    }


    /**
     * Replaces any existing votes with this single one rather than appending, then redraws.
     */
    public void addVote(VoteModel vote) {
        votes.clear();
        votes.add(vote);
        refreshVotes();
    }

    /**
     * Appends to the current list, unlike addVote; a null list is ignored and causes no redraw.
     */
    public void addVotes(List<VoteModel> votes) {
        if (null == votes) return;
        this.votes.addAll(votes);
        refreshVotes();
    }

    /**
     * Only empties the list; the rows already on screen stay until the next refreshVotes or
     * createView.
     */
    public void clearVotes() {
        votes.clear();
    }

    public List<VoteModel> getVotes() {
        return votes;
    }

    /**
     * The first call inflates `rootView`; later calls rebind the same cached view and rebuild its
     * rows, so the element always returns one view instance.
     */
    @Override
    public View createView(final ViewGroup container) {
        context = container.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (rootView == null) {  //缓存
            rootView = inflater.inflate(R.layout.layout_detail_item_vote, container, false);
        }
        TextView titleView = (TextView) rootView.findViewById(R.id.item_title);
        titleView.setText(model.getName());
        voteContainer = (LinearLayout) rootView.findViewById(R.id.vote_item_container);
        voteContainer.setVisibility(View.VISIBLE);

        refreshVotes();
        return rootView;
    }

    @Override
    public void shake() {
        if (null != rootView) {
            Utils.shakeView(rootView.findViewById(R.id.title_layout));
        }
    }

    /**
     * Discards all rows and inflates one per vote, in list order; with no votes the whole block is
     * hidden instead.
     */
    private void refreshVotes() {
        if (null == voteContainer) return;

        // Returns before removeAllViews, so the old rows stay attached but are not visible.
        if (votes.isEmpty()) {
            rootView.setVisibility(View.GONE);
            return;
        }
        voteContainer.removeAllViews();
        for (int i = 0; i < votes.size(); i++) {
            final VoteModel vote = votes.get(i);
            View voteItem = inflater.inflate(R.layout.attach_list_item, voteContainer, false);
            ImageView icon = (ImageView) voteItem.findViewById(R.id.item_type_icon);
            TextView name = (TextView) voteItem.findViewById(R.id.item_info_name);
            ImageView enterIcon = (ImageView) voteItem.findViewById(R.id.item_enter_icon);
            View extraLayout = voteItem.findViewById(R.id.item_info_extra);
            extraLayout.setVisibility(View.GONE);

            name.setText(vote.getTitle());
            icon.setImageResource(R.drawable.icon_vote_green);
            // Edit mode turns the trailing icon into a remove button; read-only mode shows a
            // preview icon with no handler of its own.
            if (isEditable()) {
                enterIcon.setImageResource(R.drawable.icon_close_guide_dialog);
                enterIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by object identity via equals from the shared list, then
                        // rebuilds every row so the spacing stays correct.
                        VoteElement.this.votes.remove(vote);
                        refreshVotes();
                    }
                });
            } else {
                enterIcon.setImageResource(R.drawable.attachment_preview_icon);
            }
            voteItem.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    HybridUriDispatch.openVoteDetail(context, (vote.getId() + ""));
                }
            });
            // Only rows after the first get a 10 dp top margin, so the first row sits flush with
            // the container top.
            if (i == 0) {
                voteContainer.addView(voteItem);
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, Utils.dpToPx(10.0F), 0, 0);
                voteContainer.addView(voteItem, params);
            }

        }
        // Makes the block visible again after an earlier empty list had hidden it.
        rootView.setVisibility(View.VISIBLE);

    }
}

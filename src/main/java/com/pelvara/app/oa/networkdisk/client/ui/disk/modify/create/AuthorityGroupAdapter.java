/*
 * Binds a list of AuthorityGroup rows to views, each row showing an access summary and a scope
 * text. In project-role mode the scope label is replaced and the scope text is built from the role
 * list given by setRoles; otherwise it comes from the group's own info. setProjectRole has to be
 * called before rows are created, because the label is set once in the ViewHolder constructor.
 * Taps and long presses are forwarded to the registered listeners with the group's current index
 * in the data list.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.List;

public class AuthorityGroupAdapter extends BaseRecyclerAdapter<AuthorityGroup, RecyclerView.ViewHolder> {
    private OnAuthorityItemClickListener authorityItemClickListener;
    private OnScopeItemClickListener scopeItemClickListener;
    /**
     * Switches rows to role mode; read both when holders are created and on every bind.
     */
    private boolean projectRole;
    /**
     * Full list of selectable roles, used to turn a group's selected roles into display text; null
     * until setRoles is called.
     */
    private List<MutiSelectModel> roles;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds this class's own ViewHolder.
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setProjectRole(boolean projectRole) {
        this.projectRole = projectRole;
    }

    public void setRoles(List<MutiSelectModel> roles) {
        this.roles = roles;
    }

    public AuthorityGroupAdapter(Context context, List<AuthorityGroup> items) {
        super(context, items);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView accessContent;
        public TextView scope;
        public TextView scopePre;

        /**
         * The projectRole flag is applied only here, so holders built before setProjectRole keep
         * the default scope label.
         */
        public ViewHolder(View itemView, boolean projectRole) {
            super(itemView);
            accessContent = (TextView) itemView.findViewById(R.id.access_content);
            scope = (TextView) itemView.findViewById(R.id.scope);
            scopePre = (TextView) itemView.findViewById(R.id.scope_pre);
            if (projectRole) {
                scopePre.setText(R.string.project_role);
            }
        }
    }

    public interface OnAuthorityItemClickListener {
        void onAuthorityItemClick(View view, int position);
    }

    public interface OnScopeItemClickListener {
        void onScopeItemClick(View view, int position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.folder_access_group_item, parent, false);
        return new ViewHolder(view, projectRole);
    }

    public void bindViewHolder(final ViewHolder holder, int position) {
        // A position past the end logs and returns, leaving the recycled row showing whatever it
        // was last bound to.
        if (position > data.size() - 1) {
            PelvaraLog.error("tag", "index out of bound, position: %d, list size: %d", position, data.size());
            return;
        } else {
            PelvaraLog.debug("tag", "position: %d, list size: %d", position, data.size());
        }
        final AuthorityGroup group = this.data.get(position);
        // The project-role flag is passed on so the access text can be worded for roles.
        holder.accessContent.setText(Access.buildAccessString(group.getAuthorities(), projectRole));
        if (projectRole) {
            // In role mode the scope text is set only when both the role list and the group's
            // roles are present. Otherwise the scope text is cleared.
            if (roles != null && group.getRoles()!=null) {
                holder.scope.setText(MutiSelectModel.genRolesString(roles, group.getRoles()));
            } else {
                holder.scope.setText("");
            }
        } else {
            holder.scope.setText(group.getGroupsInfo());
        }
        // Listeners look up the group's index when they fire rather than capturing position, so a
        // row that moved after an earlier removal still reports the right index.
        holder.accessContent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (authorityItemClickListener != null) {
                    authorityItemClickListener.onAuthorityItemClick(holder.accessContent, data.indexOf(group));
                }
            }
        });

        holder.scope.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (scopeItemClickListener != null) {
                    // The scope callback receives the access view, not the tapped scope view, so
                    // listeners must rely on the index alone.
                    scopeItemClickListener.onScopeItemClick(holder.accessContent, data.indexOf(group));
                }
            }
        });

        holder.accessContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(view, data.indexOf(group));
                }
                // Returning true consumes the long press, so the single-click listener on the same
                // view does not also fire.
                return true;
            }
        });

        holder.scope.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(view, data.indexOf(group));
                }
                return true;
            }
        });
    }

    public void setOnAuthorityItemClickListener(OnAuthorityItemClickListener listener) {
        this.authorityItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    public void setOnScopeItemClickListener(OnScopeItemClickListener listener) {
        this.scopeItemClickListener = listener;
    }
}

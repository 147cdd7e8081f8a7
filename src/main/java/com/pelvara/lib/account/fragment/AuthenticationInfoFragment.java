/*
 * Fragment that shows authentication details passed in through a Bundle and lets the user continue
 * to the next step. The host supplies the Bundle and the step callback through the setters, before
 * the view is created and before the button is tapped; onCreateView then fills two labels and
 * three info lines from fixed Bundle keys.
 */
package com.pelvara.lib.account.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.IStepAction;

public class AuthenticationInfoFragment extends Fragment {

	private Bundle     infoBundle;
	private IStepAction stepAction;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_account_authentication_info_fragment, container, false);
		Button verifyBtn = (Button) view.findViewById(R.id.verify_btn);
		TextView    label1    = (TextView) view.findViewById(R.id.label_1);
		TextView    label2    = (TextView) view.findViewById(R.id.label_2);
		TextView    info1     = (TextView) view.findViewById(R.id.extra_info_1);
		TextView    info2     = (TextView) view.findViewById(R.id.extra_info_2);
		TextView    info3     = (TextView) view.findViewById(R.id.extra_info_3);
		// Without a Bundle the text views keep whatever the layout defines; a key missing from the
		// Bundle sets that view to empty text.
		if (infoBundle != null) {
			label1.setText(infoBundle.getString("_bundle_label_1"));
			label2.setText(infoBundle.getString("_bundle_label_2"));

			info1.setText(infoBundle.getString("_bundle_extra_info_1"));
			info2.setText(infoBundle.getString("_bundle_extra_info_2"));
			info3.setText(infoBundle.getString("_bundle_extra_info_3"));
		}
		verifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports step 2 with no data to the host; stepAction must have been set by then.
				stepAction.onNext(2, null);
			}
		});
		return view;
	}

	//授权信息用于展示
	public void setInfoBundle(Bundle infoBundle) {
		// Read only in onCreateView, so a Bundle set after the view exists is not shown until the
		// view is rebuilt.
		this.infoBundle = infoBundle;
	}

	public void setStepAction(IStepAction stepAction) {
		this.stepAction = stepAction;
	}
}

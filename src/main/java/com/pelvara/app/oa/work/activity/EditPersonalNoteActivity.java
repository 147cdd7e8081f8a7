/*
 * Runs a note editor that gets its input from a caller-supplied Param rather than from Intent
 * extras. runActivity stashes the Param and starts the screen. onCreate takes the Param back,
 * shows its text with the caret at the end, and caps input at 600 characters with a length filter.
 * Tapping the check-mark item passes the edited text to the callback. The screen does not finish
 * itself on confirm; closeActivity finishes it only if it is the current foreground activity.
 */
package com.pelvara.app.oa.work.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.MaxLengthInputFilter;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.App;

public class EditPersonalNoteActivity extends BaseActivity {

    public static final int INTRODUCTION_MAX_SIZE = 600;

    private EditText noteEditText;

    private Param param;

    /**
     * The Param goes through the App stash so that it can carry a live callback object, which an
     * Intent extra could not. It must be stashed before the activity starts.
     */
    public static void runActivity(Context context, Param param) {
        App.stashObject(EditPersonalNoteActivity.class, param);
        context.startActivity(new Intent(context, EditPersonalNoteActivity.class));
    }

    /**
     * Has no effect unless the foreground activity is this screen, so a late or repeated call does
     * nothing.
     */
    public static void closeActivity() {
        final Activity activity = App.getCurrentActivity();
        if (activity instanceof EditPersonalNoteActivity) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_edit_personal_note);
        initToolbar();
        param = (Param) App.takeObject(EditPersonalNoteActivity.class);
        // With no stashed Param, for example when the activity is created without going through
        // runActivity, the screen finishes before any view is filled.
        if (param == null) {
            finish();
            return;
        }
        initViews();
        fillNoteText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.next_step);
        menuItem.setIcon(R.drawable.ic_check_black);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            // The callback's boolean result is not used here, and the screen stays open whatever
            // it returns.
            if (param.callback != null) {
                param.callback.onTextDone(noteEditText.getText().toString());
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void fillNoteText() {
        noteEditText.setText(param.text);
        // Puts the caret after the existing text. This needs param.text to be non-null, which its
        // empty-string default gives.
        noteEditText.setSelection(param.text.length());
    }

    private void initViews() {
        setTitle("签名");
        noteEditText = (EditText) findViewById(R.id.edittext_personal_note);
        noteEditText.setFilters(new InputFilter[]{
                new MaxLengthInputFilter(INTRODUCTION_MAX_SIZE,
                        getString(R.string.too_much_words))
        });
    }

    public interface ITextDone {
        boolean onTextDone(String text);
    }

    public static class Param {
        public String text = "";
        public ITextDone callback = null;
    }

}

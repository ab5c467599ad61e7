/*
 * Base for screens that list items as checkboxes above two buttons: one marks or unmarks every
 * item, the other deletes the checked items after a confirmation dialog. It keeps a count of all
 * items and a count of checked items. The listener objects reach the private handlers through the
 * static handle methods. Subclasses supply delete and the dialog texts. The item checkboxes must
 * be on the screen before loadItems counts them, and their keys must parse as long ids. After a
 * confirmed delete, delete runs and then loadItems.
 */
package cn.renridex.streamer.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import cn.renridex.streamer.R;

import java.util.ArrayList;
import java.util.List;

abstract class PreferenceFragmentBaseDeleteMultiple extends PreferenceFragmentBase {

    final private static String KEY_DELETE = "delete_connections";
    final private static String KEY_MARK = "mark_connections";

    /**
     * mChangeListener is protected so subclasses can reach it; mClickListener is attached to the
     * two buttons in loadItems.
     */
    final protected Preference.OnPreferenceChangeListener mChangeListener = new DeleteMultipleListener(this);
    final private Preference.OnPreferenceClickListener mClickListener = new DeleteMultipleListener(this);

    /**
     * Number of checked items, kept in step by onCheckChanged and the mark button, and compared
     * with mConnNum to pick the mark button title.
     */
    protected long mCheckedNum;
    protected long mConnNum;

    public PreferenceFragmentBaseDeleteMultiple() {}

    /**
     * Static forwarders that let the listener objects reach the private handlers.
     */
    public static boolean handleButtonClick(PreferenceFragmentBaseDeleteMultiple fragment, Preference preference) {
        return fragment.onButtonClick(preference);
    }

    public static boolean handleCheckChange(PreferenceFragmentBaseDeleteMultiple fragment, Preference preference, Object newValue) {
        return fragment.onCheckChanged(preference, newValue);
    }

    public static void handleDeleteConfirmed(PreferenceFragmentBaseDeleteMultiple fragment, DialogInterface dlg, int i) {
        fragment.onDeleteConfirmed(dlg, i);
    }

    private boolean onCheckChanged(Preference preference, Object newValue) {

        // A preference without a key is refused, which leaves both its check state and the count
        // unchanged.
        if (preference.getKey() == null) {
            return false;
        }

        // Each user toggle moves the count by one. For example, with 3 items and 2 checked,
        // unchecking one gives 1, and the title becomes mark all.
        mCheckedNum += ((Boolean)newValue) ? 1 : -1;

        setMarkTitle();

        return true;
    }

    private void onDeleteConfirmed(DialogInterface dlg, int i) {
        List<Long> ids = new ArrayList<>();

        // Only direct children of the screen are scanned, and the buttons are skipped because they
        // are not checkboxes. Each checked key must parse as a long, or parseLong throws.
        for (int n = 0; n < getPreferenceScreen().getPreferenceCount(); n++) {
            Preference preference = getPreferenceScreen().getPreference(n);

            if (preference instanceof CheckBoxPreference) {
                CheckBoxPreference pref = (CheckBoxPreference)preference;

                if (pref.isChecked()) {
                    ids.add(Long.parseLong(pref.getKey()));
                }
            }
        }

        delete(ids);
        loadItems();
    }

    private boolean onButtonClick(Preference preference) {
        String key = preference.getKey();
        if (KEY_DELETE.equals(key)) {
            final Context ctx = getCtx();
            // Needs an attached context and at least one checked item; otherwise no dialog
            // appears.
            if ((ctx == null) || (mCheckedNum <= 0)) {
                return false;
            }

            showDialog(new AlertDialog.Builder(ctx)
                    .setTitle(getCnfTitle())
                    .setMessage(getCnfBody())
                    .setPositiveButton(android.R.string.yes, new DialogClickListener(this, 0))
                    .setNegativeButton(android.R.string.no, null)
                    .setCancelable(true)
            );
        } else if (KEY_MARK.equals(key)) {
            // Checks everything unless all items are already checked, in which case it unchecks
            // everything. For example, with 5 items and 3 checked, check is true, so all 5 become
            // checked and the count becomes 5.
            boolean check = mCheckedNum != mConnNum;
            for (int n = 0; n < getPreferenceScreen().getPreferenceCount(); n++) {
                Preference p = getPreferenceScreen().getPreference(n);
                if (p instanceof CheckBoxPreference) {
                    ((CheckBoxPreference)p).setChecked(check);
                }
            }

            // setChecked called from code does not run the change listener, so the count has to be
            // set here directly.
            mCheckedNum = (check) ? mConnNum: 0;
            setMarkTitle();
        }
        return false;
    }

    private void setMarkTitle() {
        Preference p = getPreferenceScreen().findPreference(KEY_MARK);
        if (p != null) {
            // The title reads unmark all only when every item is checked; with no items both
            // counts are 0, so it also reads unmark all.
            p.setTitle((mCheckedNum == mConnNum) ? R.string.unmark_all: R.string.mark_all);
        }
    }

    //
    // base methods
    //

    public abstract void delete(List<Long> ids);

    @StringRes
    public abstract int getCnfBody();

    @StringRes
    public abstract int getCnfTitle();

    public void loadItems() {
        Context ctx = getCtx();
        if (ctx == null) {
            return;
        }

        PreferenceGroup group = getPreferenceScreen();
        // Every preference already on the screen counts as an item, so the count is taken before
        // the two buttons are added. The checked count is reset to 0 whatever the current check
        // states are.
        mConnNum = group.getPreferenceCount();
        mCheckedNum = 0;

        group.addPreference(buttonPreference(ctx, KEY_MARK, R.string.mark_all, mClickListener));
        group.addPreference(buttonPreference(ctx, KEY_DELETE, R.string.delete, mClickListener));
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.pref_dummy);
        loadItems();
    }
}

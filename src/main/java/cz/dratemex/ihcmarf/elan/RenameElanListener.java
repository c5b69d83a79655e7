/*
 * Handles OK in the naming dialog. With non-empty text it stores the text as the Elan's name,
 * saves the Elan and goes to the guide's manual setup or back to the Elan list, depending on the
 * fragment's fromGuide flag. Empty text only shows an error toast, and the dialog closes in either
 * case.
 */
package cz.dratemex.ihcmarf.elan;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.guide.GuideActivity;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.provider.ElanTable;

class RenameElanListener implements DialogInterface.OnClickListener {
    final ElanSearchFragment fragment;
    final EditText editText;
    final Elan elan;

    RenameElanListener(ElanSearchFragment fragment, EditText editText, Elan elan) {
        this.fragment = fragment;
        this.editText = editText;
        this.elan = elan;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (!TextUtils.isEmpty(editText.getText())) {
            elan.name = editText.getText().toString();
            ElanTable.save(elan);
            if (fragment.fromGuide) {
                ((GuideActivity) fragment.getActivity()).showManualSetupFragment();
            } else {
                ((ElanActivity) fragment.getActivity()).showElanFragment(false);
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.nameError, Toast.LENGTH_SHORT).show();
        }
    }
}

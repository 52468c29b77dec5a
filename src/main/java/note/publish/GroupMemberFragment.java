/*
 * Lets the user pick group members for a note and stores their account ids in the shared
 * NoteElement. A tap on the member row opens SubscribeAccountMemberListAct with the note's home
 * id. The returned list replaces selectedMembers, and refreshLogos shows avatars for up to three
 * of them. isInputValid then joins the account ids into the NoteElement's toAids. It reports no
 * selection as invalid only while the fragment is visible.
 */
package note.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnonia.core.model.CloudContact;
import com.calnonia.core.widget.view.image.CircularImage;
import com.calnonia.ismpbc.R;
import com.calnonia.ismpbc.activity.note.NoteElement;
import com.calnonia.ismpbc.activity.note.activity.SubscribeAccountMemberListAct;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.util.ImageLoader2;
import com.calnonia.util.ImageUrlUtil;

import java.util.ArrayList;

/**
 * 群成员选择
 */
public class GroupMemberFragment extends PublishFragment implements View.OnClickListener {

    /**
     * Supplied by initArguments from the bundle. It stays null without a bundle, and both onClick
     * and isInputValid read it.
     */
    private NoteElement noteElement;

    /**
     * Avatar images for the first three selected members; each logoNBg is the backing image shown
     * and hidden together with its logoN.
     */
    private CircularImage logo1;
    private CircularImage logo2;
    private CircularImage logo3;
    private CircularImage logo1Bg;
    private CircularImage logo2Bg;
    private CircularImage logo3Bg;
    private View logoLayout;

    /**
     * Replaced wholesale by the list returned from the member picker; isInputValid treats null or
     * empty as no selection.
     */
    private ArrayList<CloudContact> selectedMembers = new ArrayList<>();

    private void bindLogoViews() {
        logo1 = (CircularImage) findViewGeneric(R.id.logo_1);
        logo2 = (CircularImage) findViewGeneric(R.id.logo_2);
        logo3 = (CircularImage) findViewGeneric(R.id.logo_3);
        logo1Bg = (CircularImage) findViewGeneric(R.id.logo_1_bg);
        logo2Bg = (CircularImage) findViewGeneric(R.id.logo_2_bg);
        logo3Bg = (CircularImage) findViewGeneric(R.id.logo_3_bg);
    }

    /**
     * Hides all six images first, then shows one slot per member up to three. For example, with 2
     * members logo1 and logo2 load those members' avatars and logo3 stays hidden; a fourth or
     * later member is never shown.
     */
    private void refreshLogos() {
        logo1.setVisibility(View.GONE);
        logo2.setVisibility(View.GONE);
        logo3.setVisibility(View.GONE);
        logo1Bg.setVisibility(View.GONE);
        logo2Bg.setVisibility(View.GONE);
        logo3Bg.setVisibility(View.GONE);
        if (this.selectedMembers.size() > 0) {
            // The container starts hidden in initViews and is only made visible here, once at
            // least one member exists.
            logoLayout.setVisibility(View.VISIBLE);
            this.logo1Bg.setVisibility(View.VISIBLE);
            this.logo1.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(activity, logo1, ImageUrlUtil.getImageUrl(this.selectedMembers.get(0).getLogo()));
        }
        if (this.selectedMembers.size() > 1) {
            this.logo2Bg.setVisibility(View.VISIBLE);
            this.logo2.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(activity, logo2, ImageUrlUtil.getImageUrl(this.selectedMembers.get(1).getLogo()));
        }
        if (this.selectedMembers.size() > 2) {
            this.logo3Bg.setVisibility(View.VISIBLE);
            this.logo3.setVisibility(View.VISIBLE);
            ImageLoader2.getInstance().loadImage(activity, logo3, ImageUrlUtil.getImageUrl(this.selectedMembers.get(2).getLogo()));
        }
    }

    @Override
    protected void initViews(View rootView) {
        findViewGeneric(R.id.layout_group_member).setOnClickListener(this);
        logoLayout = findViewGeneric(R.id.layout_logos);
        logoLayout.setVisibility(View.GONE);
        bindLogoViews();
    }

    @Override
    public boolean isInputValid() {
        // A hidden fragment is not part of the current publish form, so it never blocks
        // publishing.
        if (!isVisible()) {
            return true;
        }
        if (selectedMembers == null || selectedMembers.isEmpty()) {
            // Clears any ids left from an earlier selection before reporting failure.
            noteElement.setToAids("");
            return false;
        }
        String toAIds = "";
        // Appends a comma after every id but the last. For example, account ids 7 and 9 give
        // "7,9", and a single id 7 gives "7".
        for (int i = 0; i < selectedMembers.size(); i++) {
            toAIds = toAIds + selectedMembers.get(i).getAccountId() + (i == selectedMembers.size() - 1 ? "" : ",");
        }
        noteElement.setToAids(toAIds);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Matches the request code passed to startActivityForResult in onClick.
        if (requestCode == 20001) {
            // Reads the selection under the "RETURN_KEY_SELECTED" extra and casts it to a list of
            // CloudContact.
            selectedMembers = (ArrayList<CloudContact>) data.getSerializableExtra("RETURN_KEY_SELECTED");
            refreshLogos();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_group_member) {
            Intent intent = new Intent(activity, SubscribeAccountMemberListAct.class);
            // Passes the note's home id to the member list activity.
            intent.putExtra("BUNDLE_HOME_ID", noteElement.getHomeId());
            ActivityNavigator.startActivityForResult(activity, intent, 20001);
        }
    }

    @Override
    protected void initArguments(Bundle bundle) {
        if (bundle != null) {
            noteElement = (NoteElement) bundle.getSerializable("BUNDLE_NOTE_ELEMENT");
        }
    }

    @Override
    public String getHint() {
        return "请选择群成员！";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_publish_note_below_select_group_member;
    }
}

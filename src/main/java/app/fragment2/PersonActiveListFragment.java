/*
 * Shows the activity list of one person, whose id comes from the fragment arguments. loadActives
 * asks the server for that person's records using a cursor id and time. It parses each element of
 * the reply's "arr" array into an ActiveAboutHome, appends it to the inherited list, sorts the
 * list and refreshes the adapter. Both outcomes end the loading indicator and the spring view's
 * refresh and load state.
 */
package app.fragment2;

import android.os.Bundle;

import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.model.ActiveAboutHome;
import com.calnonia.plugin.im.RoomApi;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonActiveListFragment extends ActiveListFragment {

    /**
     * Id of the person whose activities are listed; it stays 0 when there are no arguments or the
     * key is absent.
     */
    private long personId2;

    @Override
    protected String getTitleText() {
        return "个人动态";
    }

    @Override
    protected void initArguments(Bundle arguments) {
        super.initArguments(arguments);
        if (arguments != null) {
            this.personId2 = arguments.getLong("WatchRoomActiveListForOnePersonFragment_BUNDLE_KEY_PERSON_ID", 0);
        }
    }

    @Override
    public void loadActives(final long personId, final long time) {
        // The stored person id and the personId cursor are both sent, together with homeId and the
        // fixed values 1 and 0.
        AldeRioApi.loadPersonActiveList(this.personId2, personId, time, this.homeId, 1, 0,
                new RoomApi.JsonCallback() {
                    @Override
                    public void onFailure(Object tag, String errorMsg) {
                        hideLoading();
                        springView.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onSuccess(Object ext, JSONObject jobj) {
                        int totalResultSize = 0;
                        try {
                            // Only a call with both personId and time at 0 is a fresh load that
                            // replaces the list; every other call appends.
                            if (personId == 0 && time == 0) {
                                activeList.clear();
                            }
                            JSONArray array = jobj.optJSONArray("arr");
                            if (array != null && array.length() > 0) {
                                totalResultSize = 0;
                                // If parsing fails partway through the array, the records added so
                                // far stay in the list and in the count.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject recordObj = array.getJSONObject(i);
                                    ActiveAboutHome info = new ActiveAboutHome(recordObj);
                                    activeList.add(info);
                                    ++totalResultSize;
                                }
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        sortActives();
                        // A load by time alone (time > 0 and personId 0) keeps scroll-back
                        // disabled when records arrived, then scrolls by the header height. For
                        // example, time 1000 with three records sets the flag true and scrolls;
                        // the other cases only notify.
                        if (time > 0 && personId == 0) {
                            springView.setDisableScrollBackFlag(totalResultSize > 0);
                            adapter.notifyDataSetChanged();
                            recyclerView.scrollBy(0, springView.getHeaderView().getHeight());

                        } else if (personId > 0) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        hideLoading();
                        springView.onFinishFreshAndLoad();
                    }
                });
    }
}

/*
 * Exercises the calendar, map and location screens under Robolectric. Schedules are created,
 * refused, listed, opened and deleted; a place opens on the map and is sent from a chat; and the
 * find-map shows another user's post and takes an appointment request for it. Results are read
 * from the backend from AppTestBase, from the local calendar table through the content resolver,
 * and from toasts. The private helpers walk view trees depth-first: collect gathers views of one
 * type, shows looks for exact text, and listShows binds every adapter position itself. Gazetteer
 * replaces the platform geocoder only in the test that names it through @Config.
 */
package com.calnonia.ismpbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.widget.view.Topbar;
import com.calnonia.ismpbc.activity.CalendarListActivity;
import com.calnonia.ismpbc.activity.CalendarDetailsActivity;
import com.calnonia.ismpbc.activity.CreateCalendarActivity;
import com.calnonia.ismpbc.activity.RemindActivity;
import org.robolectric.shadows.ShadowDialog;
import com.calnonia.ismpbc.activity.MainActivity;
import com.calnonia.ismpbc.helper.ActivityNavigator;
import com.calnonia.ismpbc.model.CalendarEventDb;
import com.calnonia.plugin.activity.MapViewAct;
import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Calendar, locations and the find-map. */
public class PlacesTest extends AppTestBase {

    /**
     * A pre-order walk: each view is added before its children, and children are visited in index
     * order, so the list follows layout order. The find-map test relies on this order for the time
     * dialog's wheels.
     */
    private static <T> void collect(View root, Class<T> type, java.util.List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, into);
            }
        }
    }

    /**
     * True when the root or any view below it is a TextView, including subclasses such as EditText
     * and Button, whose text equals the given text exactly. The walk stops at the first match.
     */
    private static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (shows(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a row of the list, bound by its adapter, shows the text. */
    @SuppressWarnings("unchecked")
    private static boolean listShows(RecyclerView list, String text) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position instead of reading the
            // RecyclerView's children, so rows not yet laid out are checked too. A null adapter or
            // one with no items gives false.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (shows(holder.itemView, text)) {
                return true;
            }
        }
        return false;
    }

    /** A new account opens the calendar and taps its top bar's add button; returns the calendar's page. */
    private static View calendarAfterAdd() {
        // Each call registers and logs in a new account.
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Planner");
        loginToMain(mobile, "abc12345");
        // The calendar is built directly rather than reached through the main screen, and its list
        // lives in the fragment held in R.id.fragment.
        CalendarListActivity calendar = Robolectric.buildActivity(CalendarListActivity.class).setup().get();
        View page = calendar.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        ((Topbar) page.findViewById(R.id.topbar)).getButton(Topbar.POSITION_RIGHT).performClick();
        // The page is returned so a caller can read its list again after the create screen closes.
        return page;
    }

    /** A new schedule is saved on the server and in the local table, listed, opened and deleted; a past start is refused. */
    @Test
    public void scheduleIsSavedAndListed() {
        View page = calendarAfterAdd();
        CreateCalendarActivity create = startNext(CreateCalendarActivity.class);
        Topbar bar = create.findViewById(R.id.act_new_schedule_topbar);

        ((EditText) create.findViewById(R.id.act_new_schedule_title)).setText("Dentist");
        // A start one hour (3600000 ms) before now is refused with the toast below, while the same
        // call with one hour after now is then accepted.
        create.onTimeSelected(System.currentTimeMillis() - 3600000L, 1);
        bar.getButton(Topbar.POSITION_RIGHT).performClick();
        assertEquals("输入时间有误", ShadowToast.getTextOfLatestToast());

        create.onTimeSelected(System.currentTimeMillis() + 3600000L, 1);
        bar.getButton(Topbar.POSITION_RIGHT).performClick();
        assertTrue(waitUntil(create::isFinishing));
        // The schedule is also written to the local calendar table, where exactly one row carries
        // this title.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                CalendarEventDb.getUri(create), null, "summary=?", new String[]{"Dentist"}, null)) {
            assertEquals(1, row.getCount());
        }
        RecyclerView list = page.findViewById(R.id.frg_appointmentlist_recycler);
        // listShows binds the rows itself, so the new schedule is found even before the list lays
        // it out.
        assertTrue(waitUntil(() -> listShows(list, "Dentist")));

        // After a short clock advance, the laid-out children are searched, and the one showing the
        // title is clicked to open its details.
        advance(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "Dentist")) {
                list.getChildAt(i).performClick();
            }
        }
        CalendarDetailsActivity details = startNext(CalendarDetailsActivity.class);
        assertTrue(waitUntil(() -> "Dentist".equals(((TextView) details.findViewById(R.id.act_appointmentlist_title)).getText().toString())));
        details.findViewById(R.id.act_appointmentlist_del).performClick();
        // Delete asks through a dialog, and the first item of its list is chosen.
        android.widget.ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertTrue(waitUntil(details::isFinishing));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    /** A shared place opens on the map, centred on it with its address; the static map comes from the map host here. */
    @Test
    public void placeOpensOnTheMap() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Walker");
        MainActivity main = loginToMain(mobile, "abc12345");
        // openMapView takes the place name and its coordinates directly.
        ActivityNavigator.openMapView(main, "Blue Cafe", 39.915, 116.404);
        MapViewAct map = startNext(MapViewAct.class);
        assertEquals("Blue Cafe", ((TextView) map.findViewById(R.id.tv_address)).getText().toString());
        // The map status target is the centre of the map, and both coordinates are compared within
        // 1e-6 degrees.
        com.baidu.mapapi.model.LatLng centre = ((MapView) map.findViewById(app.res2.IdRes.map_baidu)).getMap().getMapStatus().target;
        assertEquals(39.915, centre.latitude, 1e-6);
        assertEquals(116.404, centre.longitude, 1e-6);

        // buildStaticMapUrl gives the image URL for the same coordinates, and reading the content
        // type fetches the response from that host.
        java.net.HttpURLConnection image = (java.net.HttpURLConnection) new java.net.URL(
                com.calnonia.plugin.im.CusMapView.buildStaticMapUrl(39.915, 116.404)).openConnection();
        assertEquals("image/png", image.getContentType());
    }

    /** The system geocoder of a phone that knows one place by name. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class Gazetteer {
        /**
         * Reporting the geocoder as present lets code that checks Geocoder.isPresent go on to call
         * it.
         */
        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Shadows the listener form of getFromLocationName. Any name containing 故宫 gets the one
         * place, and every other name gets an empty list; max is ignored and the answer is
         * delivered at once on the calling thread.
         */
        @org.robolectric.annotation.Implementation
        protected void getFromLocationName(String name, int max, android.location.Geocoder.GeocodeListener answer) {
            android.location.Address place = new android.location.Address(java.util.Locale.CHINA);
            place.setFeatureName("故宫");
            place.setAddressLine(0, "北京市东城区景山前街4号");
            place.setLatitude(39.9163);
            place.setLongitude(116.3972);
            answer.onGeocode(name.contains("故宫") ? java.util.Collections.singletonList(place) : java.util.Collections.emptyList());
        }
    }

    /** A place typed into the chat's location picker (位置) is found, picked and sent to the friend. */
    @Test
    @org.robolectric.annotation.Config(shadows = Gazetteer.class)
    public void aPlaceTypedIntoThePickerIsSent() {
        String mobile = newMobile();
        long me = backend.registerAccount(mobile, "abc12345", "Alice");
        long friend = backend.registerAccount(newMobile(), "abc12345", "Bob");
        // The two users are made friends so that a chat between them can be opened.
        backend.makeFriends(me, friend);
        loginToMain(mobile, "abc12345");
        android.app.Activity chat = ImTest.openChat(friend, "Bob");
        ImTest.panelItem(chat, "位置");
        // The location picker is started for a result, so it is built from that intent and its
        // result is handed back with the same intent.
        android.content.Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        com.calnonia.plugin.activity.SearchLocationAct picker = Robolectric.buildActivity(
                com.calnonia.plugin.activity.SearchLocationAct.class, asked).setup().get();
        picker.findViewById(R.id.search_wrapper).performClick();
        ((EditText) picker.findViewById(R.id.EditText_Search)).setText("故宫");
        android.widget.ListView list = ((com.calnonia.plugin.pulltorefresh.library.PullToRefreshListView)
                picker.findViewById(R.id.search_result_list)).getRefreshableView();
        // The shadow geocoder returns exactly one address for this name, so the list ends up with
        // one row.
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 1));
        // performItemClick needs a view, so one is made from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ((Topbar) picker.findViewById(R.id.topbar)).getButton(Topbar.POSITION_RIGHT).performClick();
        shadowOf(chat).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The sent message is found by its receiver, by fileType 8, and by the address line that
        // the shadow geocoder supplied.
        assertTrue(waitUntil(() -> backend.messages().stream().anyMatch(m -> ((Long) m.get("rAid")) == friend
                && Integer.valueOf(8).equals(m.get("fileType")) && String.valueOf(m.get("content")).contains("北京市东城区景山前街4号"))));
    }

    /** The find-map marks people's posts around my position; a post's appointment is asked for with a time and a place, and kept. */
    @Test
    public void findMapListsPeopleAround() throws Exception {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Finder");
        long other = backend.registerAccount(newMobile(), "abc12345", "Hiker");
        long now = System.currentTimeMillis();
        // The appointment began an hour ago and ends three days (3 × 86400000 ms) from now, so it
        // is current when the map loads. The post sits at 39.92, 116.41.
        backend.addFindMap(other, "Hiking on Sunday", 1, "[{\"id\":7,\"type\":1,\"des\":\"Coffee together\",\"beginTime\":"
                + (now - 3600000L) + ",\"endTime\":" + (now + 3 * 86400000L) + "}]", 39.92, 116.41, "West Hills");
        loginToMain(mobile, "abc12345");
        // My position is simulated near the post, and fine location is granted first so the map
        // may read it.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(39.915);
        here.setLongitude(116.404);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);

        com.calnonia.ismpbc.activity.FindMapActivity map = Robolectric.buildActivity(com.calnonia.ismpbc.activity.FindMapActivity.class).setup().get();
        // The map field is private, so it is read by reflection in order to query its markers.
        java.lang.reflect.Field field = map.getClass().getDeclaredField("baiduMap");
        field.setAccessible(true);
        com.baidu.mapapi.map.BaiduMap baiduMap = (com.baidu.mapapi.map.BaiduMap) field.get(map);
        // A box 0.001 degrees each way around the post's position holds the post's marker but not
        // my own position at 39.915, 116.404.
        com.baidu.mapapi.model.LatLngBounds around = new com.baidu.mapapi.model.LatLngBounds.Builder()
                .include(new com.baidu.mapapi.model.LatLng(39.919, 116.409)).include(new com.baidu.mapapi.model.LatLng(39.921, 116.411)).build();
        assertTrue(waitUntil(() -> !baiduMap.getMarkersInBounds(around).isEmpty()));
        com.calnonia.ismpbc.model.FindMap post = (com.calnonia.ismpbc.model.FindMap)
                baiduMap.getMarkersInBounds(around).get(0).getExtraInfo().getSerializable("postInfo");
        assertEquals("Hiking on Sunday", post.getContent());

        // The post opens as the map's list does; its appointment leads to the request form.
        ActivityNavigator.openEngagementDetail(map, post.getId(), post.getMtype(), post);
        com.calnonia.ismpbc.activity.GroupEngagementDetailAct detail = startNext(com.calnonia.ismpbc.activity.GroupEngagementDetailAct.class);
        assertTrue(waitUntil(() -> findText(detail.getWindow().getDecorView(), "Coffee together") != null));
        View row = findText(detail.getWindow().getDecorView(), "Coffee together");
        // The text view is climbed to its nearest ancestor with a click listener, which is the row
        // that opens the request form.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        com.calnonia.ismpbc.activity.GroupPostEngagementAct ask = startNext(com.calnonia.ismpbc.activity.GroupPostEngagementAct.class);

        // Opening the time field shows a dialog of number wheels.
        ask.findViewById(R.id.tv_post_time).performClick();
        // Tomorrow on the month and day wheels (the year wheel is hidden: on 31 December a minute later).
        java.util.Calendar when = java.util.Calendar.getInstance();
        int year = when.get(java.util.Calendar.YEAR);
        when.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // For example, at 31 December 14:05 one day on would be 1 January, so the date goes back
        // to 31 December and the time becomes 14:06.
        if (when.get(java.util.Calendar.YEAR) != year) {
            when.add(java.util.Calendar.DAY_OF_MONTH, -1);
            when.add(java.util.Calendar.MINUTE, 1);
        }
        java.util.List<android.widget.NumberPicker> wheels = new java.util.ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.NumberPicker.class, wheels);
        // Calendar.MONTH counts from 0, so 1 is added for the wheel's 1 to 12 value. Wheels 0 to 3
        // are month, day, hour and minute in collect's walk order.
        wheels.get(0).setValue(when.get(java.util.Calendar.MONTH) + 1);
        wheels.get(1).setValue(when.get(java.util.Calendar.DAY_OF_MONTH));
        wheels.get(2).setValue(when.get(java.util.Calendar.HOUR_OF_DAY));
        wheels.get(3).setValue(when.get(java.util.Calendar.MINUTE));
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();

        ask.findViewById(R.id.tv_post_address).performClick();
        // The address picker's intent is taken from the application, then answered with a chosen
        // address in these extras.
        android.content.Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(ask).receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("key_return_title2", "北京市West Hills Gate").putExtra("key_return_position_city", "北京市")
                .putExtra("key_return_position_lat", 39.92).putExtra("key_return_position_lng", 116.41));
        ((EditText) ask.findViewById(R.id.et_hi)).setText("See you there");
        ((Topbar) ask.findViewById(R.id.topbar)).getButton(Topbar.POSITION_RIGHT).performClick();
        assertTrue(waitUntil(ask::isFinishing));
        // The request is stored against the post's owner, with the chosen address and the post's
        // id.
        java.util.Map<String, Object> asked = backend.appointmentsOf(other).get(0);
        assertEquals("北京市West Hills Gate", asked.get("meetAddress"));
        assertEquals(post.getId(), ((java.util.Map<?, ?>) asked.get("findMap")).get("id"));
    }

    /** A schedule made from a chat message that says 大后天 (in three days) is offered for that day, not the day before. */
    @Test
    public void aScheduleFromAMessageTakesItsDay() {
        String mobile = newMobile();
        backend.registerAccount(mobile, "abc12345", "Planner");
        loginToMain(mobile, "abc12345");
        // as a chat's message menu opens it (BaseIMActivity.onOpenProfile)
        android.content.Intent fromChat = new android.content.Intent(RuntimeEnvironment.getApplication(), CreateCalendarActivity.class)
                .putExtra("titleTv", "大后天开会讨论预算");
        // Opening from a message shows a dialog at once, and tv_ok accepts it.
        CreateCalendarActivity create = Robolectric.buildActivity(CreateCalendarActivity.class, fromChat).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Three days from now (3 × 86400000 ms), formatted as yyyy-MM-dd in the default time zone.
        // The start time shown must begin with that date, and the failure message includes the
        // actual text.
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 3 * 86400000L));
        String start = ((TextView) create.findViewById(R.id.act_new_schedule_starttime)).getText().toString();
        assertTrue(start, start.startsWith(day));
    }

    /** A schedule with a remark but no title is refused with 标题不能为空 and stays open. */
    @Test
    public void scheduleWithoutTitleIsRefused() {
        // The helper's account and the create screen it opens are all this test needs.
        calendarAfterAdd();
        CreateCalendarActivity create = startNext(CreateCalendarActivity.class);
        ((EditText) create.findViewById(R.id.act_new_schedule_remark)).setText("bring the card");
        ((Topbar) create.findViewById(R.id.act_new_schedule_topbar)).getButton(Topbar.POSITION_RIGHT).performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!create.isFinishing());
    }

    /** A schedule whose reminder is "at the start" (日程开始时) is saved with that reminder, not none. */
    @Test
    public void aReminderAtTheStartIsSaved() {
        calendarAfterAdd();
        CreateCalendarActivity create = startNext(CreateCalendarActivity.class);
        ((EditText) create.findViewById(R.id.act_new_schedule_title)).setText("Standup");
        // The reminder screen is started for a result and built from that intent.
        create.findViewById(R.id.rl_remind).performClick();
        android.content.Intent ask = shadowOf(create).getNextStartedActivityForResult().intent;
        RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, ask).setup().get();
        // Choosing the at-start entry finishes the reminder screen straight away.
        remind.findViewById(R.id.act_remind_time_ll).performClick();
        assertTrue(remind.isFinishing());
        shadowOf(create).receiveResult(ask, shadowOf(remind).getResultCode(), shadowOf(remind).getResultIntent());
        assertEquals("日程开始时", ((TextView) create.findViewById(R.id.act_new_schedule_remind)).getText().toString());
        ((Topbar) create.findViewById(R.id.act_new_schedule_topbar)).getButton(Topbar.POSITION_RIGHT).performClick();
        assertTrue(waitUntil(create::isFinishing));
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                CalendarEventDb.getUri(create), null, "summary=?", new String[]{"Standup"}, null)) {
            assertTrue(row.moveToFirst());
            // A reminder at the start is stored as an alarm time equal to the start time.
            assertEquals(row.getLong(row.getColumnIndexOrThrow("start_time")), row.getLong(row.getColumnIndexOrThrow("alarm_time")));
        }
    }
}

/*
 * Fetches the followed accounts, parses each list entry into an AldeRioInfo and shows one text row
 * per account in a RecyclerView built in code, with no layout file. load runs once when the view
 * is created and again for each ACTION_REFRESH Intent posted on the default EventBus. The fragment
 * is registered on the bus only between onViewCreated and onDestroyView. Parsed results replace
 * the shared accounts list on the main thread, where the adapter reads it.
 */
package app.fragment2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnonia.core.http.HTTPException;
import com.calnonia.imcache.helper.AldeRioApi;
import com.calnonia.ismpbc.activity.SubscribeAccountRmsgListAct;
import com.calnonia.ismpbc.model.AldeRioInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import http.RequestListener;

/**
 * The subscription accounts the user follows (organization/getSubscribedAccountList), one row
 * each; a row opens the account's messages. The list reloads on
 * "GroupSubscribeAccountFragment_INTENT_ACTION_REFRESH_PAGE".
 */
public class SubscribeAccountFragment extends Fragment {

    public static final String ACTION_REFRESH = "GroupSubscribeAccountFragment_INTENT_ACTION_REFRESH_PAGE";

    /**
     * Backing list of the adapter; it is only ever replaced as a whole, on the main thread, after
     * a successful parse.
     */
    private final List<AldeRioInfo> accounts = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                // 15 dp converted to pixels for the screen's density, used on all four sides of
                // the row.
                int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                        parent.getResources().getDisplayMetrics());
                row.setPadding(pad, pad, pad, pad);
                row.setTextColor(Color.BLACK);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final AldeRioInfo info = accounts.get(position);
                ((TextView) holder.itemView).setText(info.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), SubscribeAccountRmsgListAct.class);
                        // The account's id goes to the message list screen under the
                        // BUNDLE_HOME_ID key. The listener is set again on every bind, so a
                        // recycled row opens the account it now shows.
                        intent.putExtra("BUNDLE_HOME_ID", info.getId());
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return accounts.size();
            }
        };
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check keeps a repeated onViewCreated from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        load();
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onViewCreated, so refresh events stop reaching a
        // fragment that has no list view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
        // Every Intent posted on the default bus arrives here; any other action, or a null action,
        // is ignored.
        if (ACTION_REFRESH.equals(intent.getAction())) {
            load();
        }
    }

    private void load() {
        AldeRioApi.getSubscribedAccountList(0L, new RequestListener() {
            // A failed request changes nothing, and the rows already shown stay.
            @Override
            public void onFailure(Object tag, HTTPException e) {
            }

            @Override
            public void onSuccess(Object tag, String data) {
                final List<AldeRioInfo> loaded = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject body = json.optJSONObject("data");
                    // A reply with a "data" object is read only from that object's "list"; a
                    // top-level "list" is used only when "data" is absent. So {"data":{}} yields
                    // no array and clears the rows, while {"list":[a,b]} gives two rows. Entries
                    // that are not objects are skipped.
                    JSONArray list = body != null ? body.optJSONArray("list") : json.optJSONArray("list");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.optJSONObject(i);
                            if (item != null) {
                                loaded.add(new AldeRioInfo(item));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error returns before the swap, leaving the current rows as they are
                    // instead of emptying them.
                    return;
                }
                // The swap is posted to mainHandler, so the list changes on the same thread the
                // adapter reads it from. notifyDataSetChanged then redraws every row.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        accounts.clear();
                        accounts.addAll(loaded);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
}

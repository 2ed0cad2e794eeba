/*
 * Lists the launcher apps as checkbox rows under two header rows and tracks which packages are
 * locked. On creation it parses the saved "%"-joined blocked list and builds checkedStates keyed
 * by index in apps. Each bound row gets an AppCheckListener, which edits blockedPackages and
 * checkedStates and calls saveBlockedApps to rewrite the whole preference. Results from the
 * disable-lock dialog arrive in onActivityResult with request code 0; that path clears the named
 * package's lock and refreshes its row.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.text.span.AppLockUtils;
import app.text.span.PrefsStore;

import com.velvedex.android.timeapplock.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;

public class LockedAppsFragment extends Fragment {

    /**
     * Points at the shared AppLockUtils.launcherApps list; its indices are the keys used in
     * checkedStates.
     */
    public ArrayList<AppLockUtils.ThemeItem> apps;
    
    public ArrayList<String> blockedPackages;
    /**
     * Keyed by index in apps, not by adapter position.
     */
    public SparseBooleanArray checkedStates;

    public static int typeHeader = 0;
    public static int typeApp = 1;

    public RecyclerView recyclerView;
    public AppListAdapter adapter;

    public LockedAppsFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locked_apps, container, false);

        // Cleared on both create and resume.
        PrefsStore.putBoolPref("IS_ON_STOP_FLAG",getActivity(),false);

        apps = AppLockUtils.launcherApps;
        // Saved values look like "%p1%p2", so splitting on "%" yields a leading empty token before
        // the package names.
        blockedPackages = new ArrayList<String>(Arrays.asList(PrefsStore.getStringPref("STRING_LIST_BLOCKED_APPS",getActivity()).split("%")));
        // remove(Object) drops only the first empty entry, which is the one produced by the
        // leading separator.
        blockedPackages.remove("");


        checkedStates = new SparseBooleanArray();
        for(int i = 0;i<apps.size();i++){
            if(blockedPackages.contains(apps.get(i).packageName))
                checkedStates.put(i,true);
            else
                checkedStates.put(i,false);
        }

        recyclerView = view.findViewById(R.id.recycler_locked_apps);
        adapter = new AppListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        PrefsStore.putBoolPref("IS_ON_STOP_FLAG",getActivity(),false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent appCheckedToggleData){
        int blockedAppPosition = 0;
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 0){
                String blockedAppPackage = appCheckedToggleData.getStringExtra("EXTRA_PACKAGE_NAME");
                boolean isDisabled = appCheckedToggleData.getBooleanExtra("EXTRA_IS_DISABLED",false);

                // Only a confirmed disable changes anything; otherwise the row stays checked, as
                // AppCheckListener left it.
                if(isDisabled){
                    for(int i = 0;i<apps.size();i++){
                        if(apps.get(i).packageName.equals(blockedAppPackage)) {
                            blockedAppPosition = i;
                            break;
                        }
                    }
                    //modify the checkedStates
                    checkedStates.put(blockedAppPosition, false);

                    //modify blocked packages in sharedpref
                    if (blockedPackages.contains(blockedAppPackage))
                        blockedPackages.remove(blockedAppPackage);

                    saveBlockedApps();

                    // Maps an app index back to its adapter position. Index 0 sits at position 1,
                    // between the headers at 0 and 2. Index i of 1 or more sits at i+2, so index 3
                    // is at position 5.
                    adapter.notifyItemChanged(blockedAppPosition < 1 ? blockedAppPosition+1 : blockedAppPosition+2);

                }
            }
        }
        //called when you check/uncheck a switch, and user confirms on dialog prompt
    }


    /**
     * Rebuilds the full string from blockedPackages. Each entry is prefixed with "%", giving
     * "%a%b", which the split in onCreateView reverses.
     */
    public void saveBlockedApps(){
        String blockedApps = "";
        for(String s : blockedPackages){
            blockedApps+= "%"+s;
        }
        Log.d("FragmentListLock","blockedApps: "+blockedApps);
        PrefsStore.putStringPref("STRING_LIST_BLOCKED_APPS",getActivity(),blockedApps);
    }

    public class AppListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // The two extra items are the header rows.
            return apps.size()+2;
        }

        @Override
        public int getItemViewType(int position) {
            // The headers are fixed at positions 0 and 2, so only the first app appears between
            // them.
            if(position == 0 || position == 2)
                return typeHeader;
            else
                return typeApp;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;

            if(viewType == typeApp) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_locked_app, parent, false);
            } else if(viewType == typeHeader){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_locked_app_type, parent, false);
            }
            return new AppViewHolder(view,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            AppViewHolder holder = (AppViewHolder) viewHolder;

            if(holder.viewType == typeApp){
                // positions 0 and 2 are headers, so map the adapter position back to the app index
                int correctedPosition = holder.getAdapterPosition();
                // Position 1 becomes index 0, position 3 becomes 1, and position 7 becomes 5.
                // Positions 0 and 2 are headers and never reach this branch.
                if(correctedPosition<=1)
                    correctedPosition--;
                else if(correctedPosition>1)
                    correctedPosition-=2;

                // Glide loads each icon resized to a 40dp square, converted to pixels for this
                // screen.
                Glide.with(getActivity())
                        .load(apps.get(correctedPosition).icon)
                        .apply(new RequestOptions().override((int)AppLockUtils.dpToPx(40,getActivity()),(int)AppLockUtils.dpToPx(40,getActivity())))
                        .into(holder.icon);
                holder.appNameView.setText(apps.get(correctedPosition).name);
                // The listener is cleared first, so restoring a recycled row's state does not fire
                // the previous row's AppCheckListener and change its lock.
                holder.lockToggle.setOnCheckedChangeListener(null);
                if (checkedStates.get(correctedPosition)) {
                    holder.lockToggle.setChecked(true);
                } else
                    holder.lockToggle.setChecked(false);

                // The new listener receives the app index, not the adapter position.
                holder.lockToggle.setOnCheckedChangeListener(new AppCheckListener(holder,correctedPosition));
            }
            else if (holder.viewType == typeHeader){
                int correctedPosition = holder.getAdapterPosition();
                if(correctedPosition == 0){
                    holder.typeLabel.setText("Recommended");
                } else if(correctedPosition == 2){
                    holder.typeLabel.setText("Your Apps");
                }
            }
        }
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the outer fragment, so AppCheckListener can reach apps, checkedStates and
         * saveBlockedApps through the holder.
         */
        public final LockedAppsFragment fragment = LockedAppsFragment.this;

        public int viewType;

        public ImageView icon;
        public TextView appNameView;
        public CheckBox lockToggle;

        public TextView typeLabel;

        public AppViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;

            // Only the views for this row type are looked up; the other type's fields stay null.
            if(viewType == typeApp) {
                icon = (ImageView) itemView.findViewById(R.id.img_blocked_app_list);
                appNameView = (TextView) itemView.findViewById(R.id.txt_blocked_app_name);

                lockToggle = (CheckBox) itemView.findViewById(R.id.chk_app_to_block);
            } else if(viewType == typeHeader){
                typeLabel = (TextView) itemView.findViewById(R.id.textLockAppType);
            }
        }
    }

}

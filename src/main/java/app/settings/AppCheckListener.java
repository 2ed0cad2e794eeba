/*
 * Handles a lock checkbox in the locked-apps list. Checking a row adds its package to the
 * fragment's blocked list, but only when usage-stats access is granted; otherwise the box is
 * reverted and a grant dialog is shown. Unchecking removes the package at once, except for two
 * protected packages: those stay checked and open a confirmation dialog instead. The listener
 * edits the fragment's checkedStates and blockedPackages directly and persists them through
 * saveBlockedApps.
 */
package app.settings;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentManager;

import app.ui.dialog.DisableLockDialog;
import app.ui.dialog.GrantUsageAccessDialog;

public class AppCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final LockedAppsFragment.AppViewHolder holder;
    /**
     * Index into the fragment's apps list, already shifted past the header rows by the adapter, so
     * it also serves as the checkedStates key.
     */
    public final int position;

    public AppCheckListener(LockedAppsFragment.AppViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {

        //CHECK IF USAGE ACCESS IS GRANTED
        boolean granted = false;
        AppOpsManager appOps = (AppOpsManager) holder.fragment.getActivity().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), holder.fragment.getActivity().getPackageName());

        // MODE_DEFAULT means the app-op defers to the ordinary permission check, so the manifest
        // permission decides instead.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (holder.fragment.getActivity().checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
        //granted flag has the result for checking usagestats

        if(!granted && isChecked){
            // Unchecking the box calls this listener again with isChecked false, so the uncheck
            // branch below also runs for this row.
            holder.lockToggle.setChecked(false);
            FragmentManager fm = holder.fragment.getActivity().getSupportFragmentManager();
            GrantUsageAccessDialog dialogGrantUsage = new GrantUsageAccessDialog();
            dialogGrantUsage.show(fm,"DialogGrantUsage");
        } else if(isChecked){
            holder.fragment.checkedStates.put(position, true);

            // The contains check keeps each package at most once in the list and in the saved
            // string.
            if (!holder.fragment.blockedPackages.contains(holder.fragment.apps.get(position).packageName))
                holder.fragment.blockedPackages.add(holder.fragment.apps.get(position).packageName);

            holder.fragment.saveBlockedApps();
        }



        // This is a separate if, not an else, so it runs on every uncheck, including the
        // re-entrant one from the revert above.
        if(!isChecked){
            String blockedAppPackage = holder.fragment.apps.get(position).packageName;
            if(blockedAppPackage.equals("com.velvedex.android.timeapplock")||
                    blockedAppPackage.equals("com.android.settings")){
                // A protected package that is not currently blocked falls through with no list
                // change, though the save below still runs.
                if(holder.fragment.blockedPackages.contains(blockedAppPackage)){
                    //changes toggle state to be checked and shows dialog
                    holder.lockToggle.setChecked(true);
                    holder.fragment.checkedStates.put(position, true);

                    //the result comes back to the fragment's onActivityResult with request code 0

                    FragmentManager fm = holder.fragment.getActivity().getSupportFragmentManager();
                    DisableLockDialog disableLockDialog = new DisableLockDialog();
                    Bundle fragmentArgs = new Bundle();
                    fragmentArgs.putString("BUNDLE_STRING_PACKAGE_NAME",blockedAppPackage);
                    disableLockDialog.setArguments(fragmentArgs);


                    // Request code 0 is the code onActivityResult matches when the dialog reports
                    // back.
                    disableLockDialog.setTargetFragment(holder.fragment,0);

                    disableLockDialog.show(fm,"DialogDisableLock");
                }
            } else{
                // Ordinary apps unlock immediately without any confirmation.
                holder.fragment.checkedStates.put(position, false);

                if (holder.fragment.blockedPackages.contains(blockedAppPackage))
                    holder.fragment.blockedPackages.remove(blockedAppPackage);
            }

            holder.fragment.saveBlockedApps();
        }

    }
}

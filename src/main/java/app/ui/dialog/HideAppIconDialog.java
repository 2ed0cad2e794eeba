/*
 * Shows a dialog that lists six launchers, each row with an icon, a name and an install button,
 * plus a tappable how-to text. onCreateDialog fills the launchers field, and the inner
 * LauncherAdapter reads that list by position. Each bound row gets an InstallLauncherClickListener
 * that holds the row's holder and its LauncherInfo. The helper classes are inner, not static, so
 * they reach the enclosing dialog's list and getActivity(). The holder's owner field passes that
 * dialog on to the listener, which uses it to start activities.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velvedex.android.timeapplock.R;

import app.text.span.PrefsStore;

import java.util.ArrayList;

public class HideAppIconDialog extends DialogFragment {

    public ArrayList<LauncherInfo> launchers;
    public RecyclerView launcherList;
    public TextView howToText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View mainView = inflater.inflate(R.layout.dialog_hide_app_icon, null);
        launcherList = mainView.findViewById(R.id.recyclerHideApp);
        howToText = mainView.findViewById(R.id.textHowToSetupLauncher);

        // The list is rebuilt on each onCreateDialog call, so getItemCount returns 6 and rows
        // appear in insertion order. Each entry pairs a display name, the package id later put
        // into the store link, and a drawable id for the row icon.
        launchers = new ArrayList<>();
        launchers.add(new LauncherInfo("CPL (Customized Pixel Launcher)", "ru.whatau.cpl", R.drawable.launcher_cpl));
        launchers.add(new LauncherInfo("Evie Launcher", "is.shortcut", R.drawable.launcher_evie));
        launchers.add(new LauncherInfo("Lawnchair 2", "ch.deletescape.lawnchair.plah", R.drawable.launcher_lawnchair));
        launchers.add(new LauncherInfo("Microsoft Launcher", "com.microsoft.launcher", R.drawable.launcher_microsoft));
        launchers.add(new LauncherInfo("POCO Launcher 2.0", "com.mi.android.globallauncher", R.drawable.launcher_poco));
        launchers.add(new LauncherInfo("U Launcher 3D", "com.phone.launcher.android", R.drawable.launcher_ulauncher));

        launcherList.setAdapter(new LauncherAdapter());
        launcherList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // LinkMovementMethod makes link spans inside the how-to text respond to taps. The extra
        // click listener only records IS_ON_STOP_FLAG as true and opens nothing itself.
        howToText.setMovementMethod(LinkMovementMethod.getInstance());
        howToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrefsStore.putBoolPref("IS_ON_STOP_FLAG", getActivity(), true);
            }
        });

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_Rounded);
        builder.setView(mainView);

        Dialog createdDialog = builder.create();
        return createdDialog;
    }

    /**
     * Plain holder for one launcher row's data. As an inner class, each instance also keeps a
     * reference to the dialog that created it.
     */
    public class LauncherInfo {
        public String name;
        public String packageName;
        public int iconRes;

        public LauncherInfo(String launcherName, String launcherPackage, int iconResource) {
            this.name = launcherName;
            this.packageName = launcherPackage;
            this.iconRes = iconResource;
        }
    }

    /**
     * Looks up the three row views once per inflated row, so binding only has to set data and a
     * listener.
     */
    public class LauncherViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public ImageButton installButton;

        // Dialog that owns this holder
        final HideAppIconDialog owner = HideAppIconDialog.this;

        public LauncherViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.imageHideAppLauncher);
            nameText = itemView.findViewById(R.id.textHideAppLauncherName);
            installButton = itemView.findViewById(R.id.buttonInstallHideAppLauncher);
        }
    }

    /**
     * Adapter over the enclosing dialog's launchers list. It keeps no state of its own, so the row
     * count always follows that list.
     */
    public class LauncherAdapter extends RecyclerView.Adapter<LauncherViewHolder> {

        public LauncherAdapter() {
        }

        @Override
        public LauncherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Passing the parent with attachToRoot false gives the row its layout params from the
            // RecyclerView, while leaving the RecyclerView to add the view itself.
            View itemView = inflater.inflate(R.layout.item_hide_app_launcher, parent, false);

            return new LauncherViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(LauncherViewHolder holder, int position) {
            // The row is found by the holder's adapter position, not the position argument. For
            // example, the third row bound resolves to the third launcher added above.
            int index = holder.getAdapterPosition();
            LauncherInfo launcher = launchers.get(index);

            int launcherIcon = launcher.iconRes;
            String launcherName = launcher.name;

            holder.icon.setImageResource(launcherIcon);
            holder.nameText.setText(launcherName);

            // A fresh listener is made on every bind, so a recycled row's button always targets
            // the launcher that row currently shows.
            holder.installButton.setOnClickListener(new InstallLauncherClickListener(
                    holder, launcher
            ));
        }

        @Override
        public int getItemCount() {
            return launchers.size();
        }
    }
}

/*
 * Shows a grid of keyboard backgrounds and applies the one the user picks. The list holds bundled
 * images from the backgroundneon asset folder, followed by image files found in the app's giftheme
 * directory on external storage. BackgroundAdapter renders backgroundUrls by index, so a grid
 * position is also the index that showBackgroundDialog and applyBackground use. Applying switches
 * flags in BackgroundSettings and stages values in a shared preferences editor that the calling
 * listener flushes. It then either downloads an http image into giftheme or uses the entry's path
 * as it is.
 */
package app.neon;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.free.samil.HD.keyboard.R;
import com.free.samil.HD.keyboard.activity.DiyCustomActivity;
import com.free.samil.HD.keyboard.common.CustomTextView;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import app.ads.AdHelper;
import app.settings.BackgroundSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class NeonFragment extends Fragment {

    Activity activity;
    GridView gridView;
    /**
     * Untyped list of strings in grid order: asset URLs first, then absolute gift theme paths. The
     * adapter and applyBackground cast each entry to String.
     */
    ArrayList backgroundUrls = new ArrayList();
    ArrayList assetBackgrounds = new ArrayList();
    BackgroundAdapter adapter;
    boolean loaded = false;
    /**
     * Grid layout values, chosen in onCreateView from BackgroundSettings.screenWidth.
     */
    int columns;
    int rows;
    int cardHeight;
    SharedPreferences prefs;
    /**
     * One editor shared with the click listeners. Values put here are saved only when a caller
     * runs apply or commit, and BackgroundSettings.applyAsync picks which of the two.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * When false, the chosen position is returned to the hosting activity as its result.
     */
    boolean standalone;
    String[] neonAssetNames;
    String[] bgAssetNames;
    File themeFile;
    String fileName, baseName;
    /**
     * Created in applyBackground and dismissed in loadBackgroundList.
     */
    ProgressDialog progressDialog;

    private FloatingActionButton floatingButton;
    private PopupMenu popupMenu;


    /**
     * Returns one full path for each entry in the giftheme directory, in listFiles order. A
     * missing or unreadable directory makes listFiles return null, which gives an empty list.
     */
    private ArrayList listGiftThemes()
    {
        ArrayList listThemes = new ArrayList();

        String path=Environment.getExternalStorageDirectory() + "/Android/data/"
                + requireContext().getPackageName()+"/giftheme";
        File f = new File(path);


        File[] files = f.listFiles();
        if ( files != null )
        {

            for ( int  idx = 0, len = files.length; idx < len; ++idx )
            {
                listThemes.add(path +"/"+files[idx].getName());

            }
        }
        return  listThemes;

    }


    /**
     * Runs the same scan as listGiftThemes over gifthumb, but keeps only the bare file names.
     */
    private ArrayList listGiftThumbs()
    {
        ArrayList thumbNames = new ArrayList();
        String path=Environment.getExternalStorageDirectory() + "/Android/data/"
                + requireContext().getPackageName()+"/gifthumb";
        File f = new File(path);


        File[] files = f.listFiles();
        if ( files != null )
        {
            for ( File fd : files )
            {
                thumbNames.add(fd.getName());
            }
        }
        return thumbNames;
    }

    /**
     * Returns the entry names directly under the given asset folder. AssetManager reports read
     * errors as IOException, which the callers catch and print.
     */
    private String[] listAssets(String dir) throws IOException
    {
        AssetManager asset = activity.getAssets();
        return asset.list(dir);
    }

    /**
     * Makes sure the giftheme directory exists and points themeFile at giftheme/<baseName>.png, so
     * baseName must be set before this is called.
     */
    private File createThemeFile()
    {
        File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + requireContext().getPackageName()+"/giftheme");
        if ( !f.exists() )
        {
            f.mkdirs();
        }
        themeFile = new File(f.getPath()+File.separator +baseName+".png");

        return themeFile;
    }

    private void onFabClick(View v) {
        showPopupMenu(v);
    }

    private void showPopupMenu(View v) {
        popupMenu = new PopupMenu(requireContext(), v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.bg_source_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(this::onMenuItemClick);
        popupMenu.show();
    }

    /**
     * Returning false leaves unknown item ids unconsumed. The default item only closes the menu.
     */
    private boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.my_background) {
            openThemePicker();
            return true;
        } else if (id == R.id.default_background) {
            popupMenu.dismiss();
            return true;
        }
        return false;
    }

    private void openThemePicker() {
        ThemePickerDialog fragment = new ThemePickerDialog();
        fragment.show(getChildFragmentManager(), fragment.getTag());
        popupMenu.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Opens the apply prompt for grid position pos. It must be a valid index into backgroundUrls,
     * because ApplyClickListener passes it on to applyBackground.
     */
    public void showBackgroundDialog(final int pos) {
        final Dialog dialog = new Dialog(getContext());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.apply_bg);
        // Not cancelable, so only the No and Yes buttons close it. Yes dismisses it inside
        // ApplyClickListener.
        dialog.setCancelable(false);
        CustomTextView message = dialog.findViewById(R.id.msgText);
        message.setText("Apply This Background ?");
        dialog.show();
        dialog.findViewById(R.id.media_action_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.media_action_yes).setOnClickListener(new ApplyClickListener(this, pos, dialog));

        // A native ad is loaded into the dialog's template view, and the loading label is passed
        // to AdHelper as well.
        NativeTemplateStyle style = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
        TemplateView template = dialog.findViewById(R.id.my_template);
        TextView tv_loading = dialog.findViewById(R.id.tv_loading);
        AdHelper.loadNativeAd(getContext(), style, template, tv_loading);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the grid list from scratch: neon asset URLs first, then freshly scanned gift
     * thumbnails and theme paths, so a newly downloaded file shows up at the end. It dismisses
     * progressDialog, so it must run only after applyBackground has created one. It ends with
     * notifyDataSetChanged to redraw the grid.
     */
    public void loadBackgroundList() {
        backgroundUrls = new ArrayList();
        BackgroundSettings.giftThumbNames = new ArrayList();
        BackgroundSettings.giftThemePaths = new ArrayList();
        try {
            neonAssetNames = listAssets("backgroundneon");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String url : neonAssetNames) {
            backgroundUrls.add("file:///android_asset/backgroundneon/" + url);
        }
        try {
            bgAssetNames = listAssets("background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String url : bgAssetNames) {
            assetBackgrounds.add("file:///android_asset/background/" + url);
        }
        BackgroundSettings.giftThumbNames = listGiftThumbs();
        BackgroundSettings.giftThemePaths = listGiftThemes();
        backgroundUrls.addAll(BackgroundSettings.giftThemePaths);

        progressDialog.dismiss();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Activates the background at grid position pos. The BackgroundSettings flags are switched to
     * image mode first. The entry's prefix then picks the source: an http URL is downloaded, while
     * /storage paths and asset URLs are used as they are. Each branch that calls
     * loadBackgroundList also closes the progress dialog shown here.
     */
    public void applyBackground(int pos) {

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        BackgroundSettings.bgOn = true;
        BackgroundSettings.gifOn = false;
        BackgroundSettings.backgroundApplied = true;
        BackgroundSettings.colorChanged = false;

        // These flags are saved before branching, so they persist even if the download never
        // starts.
        prefsEditor.putBoolean("isBgOn", true);

        prefsEditor.putBoolean("isGifOn",false);
        prefsEditor.putBoolean("isColorCodeChange", false);

        if(BackgroundSettings.applyAsync) prefsEditor.apply();
        else prefsEditor.commit();

        // Example: an entry ending in /bg/neon12.png gives fileName neon12.png and baseName
        // neon12. The image is then fetched from the server's bg folder as neon12.png and written
        // to giftheme/neon12.png. A name with no dot, or one that starts with a dot, leaves
        // baseName at its previous value.
        if (((String) backgroundUrls.get(pos)).startsWith("http")) {

            File my_file = new File((String) backgroundUrls.get(pos));
            fileName = my_file.getName();
            if(fileName.indexOf(".")>0)
            {
                baseName = fileName.substring(0, fileName.lastIndexOf("."));
            }

            //Download image from server
            if(BackgroundSettings.isAdAllowed(activity)) {
                // backgroundPath and backgroundFileName are set before the file exists, and both
                // point at the place where Ion will write the download.
                BackgroundSettings.backgroundFile = createThemeFile();
                BackgroundSettings.backgroundPath
                        = Environment.getExternalStorageDirectory() + "/Android/data/"
                        + requireContext().getPackageName() + "/giftheme/" + baseName + ".png";
                BackgroundSettings.backgroundFileName = baseName + ".png";

                String url = "http://assets.example/app/assets/android/hindikeyboard/bg/"+baseName+".png";

                // Ion writes the response body to backgroundFile asynchronously, so
                // applyBackground returns before the download ends.
                Ion.with(requireContext())
                        .load(url)
                        .write(BackgroundSettings.backgroundFile)
                        .setCallback(new FutureCallback<File>() {
                            @Override
                            public void onCompleted(Exception e, File result) {
                                // onDownloaded ignores both the exception and the file, so the
                                // list is reloaded and the progress dialog closed whether or not
                                // the download succeeded.
                                onDownloaded(e, result);
                            }

                            public void onDownloaded(Exception e, File file) {
                                loadBackgroundList();
                            }
                        });

            }

        } else if (((String) backgroundUrls.get(pos)).startsWith("/storage")) {
            // Gift theme entries already hold absolute storage paths, so the entry itself becomes
            // backgroundPath.
            loadBackgroundList();
            BackgroundSettings.backgroundPath = (String) backgroundUrls.get(pos);
            if (BackgroundSettings.applyAsync) prefsEditor.apply();
            else prefsEditor.commit();

        } else {
            loadBackgroundList();
            BackgroundSettings.backgroundPath = (String) backgroundUrls.get(pos);
            if (BackgroundSettings.applyAsync) prefsEditor.apply();
            else prefsEditor.commit();
        }

        // Only staged here. The listener that called this flushes the editor right afterwards, and
        // that flush saves this path. For an allowed http download, the value is the giftheme path
        // set above.
        prefsEditor.putString("SelectedBgPath", BackgroundSettings.backgroundPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_neon, null);
        activity = getActivity();
        // The interstitial is loaded up front so it can be ready when the user applies a
        // background. onDestroy releases it.
        AdHelper.Interstitial.load(getActivity());
        DiyCustomActivity.tempPhotoFile = new File(requireActivity().getFilesDir(), "temp_photo.jpeg");

        // Example: a screenWidth of 600 gives 7 columns, 5 rows and a card height of 290. A width
        // of exactly 480 also falls into that middle band.
        if(BackgroundSettings.screenWidth <480)
        {
            columns = 5;
            rows = 5;
            cardHeight = 197;
        }
        else if(BackgroundSettings.screenWidth<700)
        {
            columns = 7;
            rows = 5;
            cardHeight = 290;
        }
        else
        {
            columns = 12;
            rows = 6;
            cardHeight = 430;
        }
        prefs = activity.getSharedPreferences(BackgroundSettings.prefsName, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Builds the same list as loadBackgroundList, but neither closes a progress dialog nor
        // notifies the adapter, since neither exists yet.
        backgroundUrls.clear();
        try {
            neonAssetNames = listAssets("backgroundneon");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String url : neonAssetNames) {
            backgroundUrls.add("file:///android_asset/backgroundneon/" + url);
        }
        try {
            bgAssetNames = listAssets("background");
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String url : bgAssetNames) {
            assetBackgrounds.add("file:///android_asset/background/" + url);
        }
        BackgroundSettings.giftThumbNames = listGiftThumbs();
        BackgroundSettings.giftThemePaths = listGiftThemes();
        backgroundUrls.addAll(BackgroundSettings.giftThemePaths);
        BackgroundSettings.init(activity);

        gridView = v.findViewById(R.id.gv_list);
        adapter = new BackgroundAdapter();
        gridView.setAdapter(adapter);
        // The tapped position indexes backgroundUrls directly, matching BackgroundAdapter.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int pos, long id) {
                showBackgroundDialog(pos);
            }
        });

        floatingButton = v.findViewById(R.id.floatingButton);
        floatingButton.setOnClickListener(view -> onFabClick(view));

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdHelper.Interstitial.destroy();
    }

    /**
     * Adapts backgroundUrls to the grid. Both a row's position and its item id are the list index.
     */
    public class BackgroundAdapter extends BaseAdapter {

        public int getCount() {
            return backgroundUrls.size();
        }

        public Object getItem(int pos) {
            return backgroundUrls.get(pos);
        }

        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Reuses a recycled row view when one is given. Glide loads asset URLs and storage paths
         * alike, scales them to 500 by 500 pixels and shows a loading placeholder until the image
         * arrives.
         */
        public View getView(int pos, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row, parent, false);
            }
            Glide.with(requireContext())
                    .load((String) backgroundUrls.get(pos))
                    .placeholder(R.drawable.loading_bg)
                    .override(500, 500)
                    .into((ImageView) view.findViewById(R.id.iv_image));

            return view;
        }
    }

}

/*
 * Shows one map's details (header image, localized description, download actions) and hands a
 * share intent to MainActivity. The map travels as a Serializable in the fragment arguments:
 * newInstance writes it and onCreateView reads it back, then builds every view and listener in one
 * pass. For a locked premium map, the download button asks the activity to unlock it. Otherwise
 * the button fetches the map archive into the cache directory through MapDownloader, falls back to
 * the backup link when one is set, and opens the game once a download finishes and the activity
 * reports access.
 */
package maps.minecraft.forminecraftpe.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albinmathew.transitions.fragment.ExitFragmentTransition;
import com.albinmathew.transitions.fragment.FragmentTransition;
import com.citymaps.mcpe.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;

import maps.minecraft.forminecraftpe.MainActivity;
import maps.minecraft.forminecraftpe.datamodel.Map;
import maps.minecraft.forminecraftpe.network.LoadingListener;
import maps.minecraft.forminecraftpe.network.MapDownloader;

public class DetailsFragment extends Fragment {
    private ImageView imageView;
    TextView textviewCategory;
    private TextView textviewDescription;
    public boolean premium;
    private Button buttonDownload;
    private Button app_install;
    public Map map;
    ProgressBar progrBar;
    /**
     * Horizontal progress dialog with a maximum of 100, handed to MapDownloader for each download.
     */
    ProgressDialog progress;
    ObservableScrollView scrollView;
    public static final String MARKET_URL = "market://details?id=";
    /**
     * Prefix for Play Store web links; a package name is appended.
     */
    public static final String WEB_MARKET_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * Log tag for the permission messages.
     */
    public static final String TAG = "SOPA";

    /**
     * The framework needs a no-argument constructor to recreate the fragment, so data must arrive
     * through newInstance's arguments.
     */
    @SuppressLint("ValidFragment")
    public DetailsFragment() {
    }

    /**
     * The framework restores the arguments Bundle when it recreates the fragment, so the map
     * survives recreation where a plain field would not.
     */
    public static DetailsFragment newInstance(Map map) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();

        args.putSerializable("map", map);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // If the arguments hold no map, a placeholder map is used so the rest of the method can
        // dereference map.
        map = (Map) getArguments().getSerializable("map");
        if(map != null) Log.e("oncreateview", map.toString());
        else map = new Map("testmap","http://images.example/testmap.jpg","s","error map","error");

        // On API 23 and later this can open the system permission prompt while the view is still
        // being built.
        isStoragePermissionGranted();
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_details, container, false);
        textviewCategory = layout.findViewById(com.redstonemaps.mcpe.R.id.details_textview_category);
        textviewDescription = layout.findViewById(com.redstonemaps.mcpe.R.id.details_textview_description);
        buttonDownload = layout.findViewById(com.redstonemaps.mcpe.R.id.details_button_download);
        app_install = layout.findViewById(com.redstonemaps.mcpe.R.id.app_install);
        imageView = layout.findViewById(com.redstonemaps.mcpe.R.id.details_imageview);
        scrollView = layout.findViewById(com.redstonemaps.mcpe.R.id.scroll_view);
        scrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                // The parameter is replaced by the scroll view's current offset, and integer
                // division means a scroll of 101 pixels moves the image 50.
                scrollY = scrollView.getCurrentScrollY();
                // parallax: the header image moves at half the scroll speed
                imageView.setTranslationY(scrollY / 2);
            }
            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            }
        });
        Locale locale_lang = getResources().getConfiguration().locale;
        String russian = map.getDescription_Ru();
        String language  = locale_lang.getLanguage();
        // A Russian description of "0" means there is none, so the default text is shown.
        // Otherwise the Russian text is chosen when the locale matches one of the Russian checks,
        // for example a device whose language code is "ru". Every other locale gets the default
        // description.
        if (russian.equals("0"))
            textviewDescription.setText(map.getDescription());
        else if(!locale_lang.equals("русский")&&!locale_lang.equals("ru")&&!locale_lang.equals("ru_RU")&&!locale_lang.equals(new Locale("ru"))
                &&!locale_lang.equals(new Locale("ru_RU"))&&!language.equals("русский")&&
                !locale_lang.getLanguage().equals("ru_RU") && !language.equals("ru"))
            textviewDescription.setText(map.getDescription());
        else textviewDescription.setText(map.getDescription_Ru());
        // This text view shows the map's name.
        textviewCategory.setText(map.getName());

        // Unlike the list cards, the header image is loaded without fit(), at its own size.
        Picasso
                .with(getActivity()).load(map.getImg())
                .into(imageView);
        progress = new ProgressDialog(getActivity());
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);
        // Both links are final so the download listeners below can capture them.
        final String zipURL = map.getMapUrl();
        final String zipBackupURL = map.getMapUrlBackup();
        String fileName = URLUtil.guessFileName(zipURL, null, "application/zip");
        // Starts the library's fragment transition anchored on the header image, then begins
        // listening for the exit transition.
        ExitFragmentTransition exitFragmentTransition =
                FragmentTransition
                        .with(this).to(layout.findViewById(com.redstonemaps.mcpe.R.id.details_imageview))
                        .start(savedInstanceState);
        exitFragmentTransition
                .startExitListening();
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/games/com.mojang/minecraftWorlds/" + fileName);
        // A locked premium map only gets an unlock handler on the download button; the install
        // button and the button text stay as the layout defines them.
        if(map.isPremium() && map.isLocked()) {
            buttonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)getActivity()).unlock(map.getName());
                }
            });
        }else{
            app_install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the Play Store web page for a fixed package name, not for this app.
                Uri uri = Uri.parse(WEB_MARKET_URL + "minecraftmaps.mapsforminecraft.forminecraftpe");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        // The text is set only on the unlocked path and replaces whatever the layout shows.
        buttonDownload.setText(getString(R.string.btn_download));

        buttonDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Used only after the primary download fails. Unlike the primary listener, it
                // rebuilds the activity's map list before opening the game.
                final LoadingListener listenerBackupLink = new LoadingListener() {

                    @Override
                    public void loadingFinished() {
                        // Like the primary download, it can finish after the fragment is detached.
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).prepareAllMapsArray();
                        if (((MainActivity) getActivity()).canAccessMCPE()) {
                            ((MainActivity) getActivity()).openApp();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // v is the clicked button, captured so the toast can be built from its
                        // context.
                        Toast.makeText(v.getContext(), v.getContext().getString(R.string.toast_error_list_download),Toast.LENGTH_LONG).show();

                    }
                };

                final LoadingListener listener = new LoadingListener() {
                    @Override
                    public void loadingFinished() {
                       // The download may finish after the fragment is detached, when
                       // getActivity() returns null.
                       if(getActivity()!=null) {
                           if (((MainActivity) getActivity()).canAccessMCPE()) ((MainActivity) getActivity()).openApp();
                       }
                    }

                    @Override
                    public void onFailure() {
                        // retry with the backup link, if there is one
                        if (zipBackupURL != null) {
                            // An empty backup link leaves nothing to retry, so the error toast is
                            // shown at once.
                            if (!zipBackupURL.isEmpty()) {
                                // The backup archive is saved in the cache directory under a file
                                // name guessed from its own URL.
                                new MapDownloader().downloadMap(zipBackupURL, progress, listenerBackupLink,
                                        v.getContext().getCacheDir().getAbsolutePath() + "/" + URLUtil.guessFileName(zipBackupURL, null, "application/zip"));
                            }else{
                                Toast.makeText(v.getContext(), v.getContext().getString(R.string.toast_error_list_download),Toast.LENGTH_LONG).show();

                            }
                        }

                    }
                };

               // The target path is the cache directory plus a name guessed from the URL with an
               // application/zip hint; for example, a link ending in /castle.zip becomes
               // <cache>/castle.zip.
               new MapDownloader().downloadMap(zipURL, progress, listener,
                            getActivity().getCacheDir().getAbsolutePath() + "/" +
                                    URLUtil.guessFileName(zipURL, null, "application/zip"));


            }
        });
        }

        // Built for both locked and unlocked maps; the text holds the map name and a link to this
        // app's own store page.
        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "Try the  " + map.getName() + " Minecraft PE map from " + WEB_MARKET_URL
                        + getActivity().getPackageName())
                .setType("text/plain");
        ((MainActivity) getActivity()).setShareIntent(shareIntent);

        return layout;
    }
    /**
     * Below API 23 the permission is granted at install, so only newer platforms check at runtime.
     * A missing permission is requested with request code 1, and the method returns false without
     * waiting for the answer.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers an empty results array, hence the length check before
        // reading the first entry.
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }
}

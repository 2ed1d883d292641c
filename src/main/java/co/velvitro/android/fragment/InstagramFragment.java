/*
 * Lets the user pick one of their Instagram photos and returns it to the hosting activity as the
 * activity result. With no "accessToken" argument, a WebView shows Instagram sign-in using the
 * token response type. The fragment intercepts the redirect to the return URL, reads the token
 * from the URL fragment and switches to the grid. loadNextPage fills two parallel lists page by
 * page, following pagination.next_url until none is given, and the adapter shows the image URLs.
 * Tapping a cell downloads that image behind a progress dialog, then calls onPhotoPickingSuccess,
 * which sets the result and finishes the activity. System properties can override the auth and API
 * base URLs.
 */
package co.velvitro.android.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import co.velvitro.android.R;
import co.velvitro.android.helper.ImageHelper;
import co.velvitro.android.model.instagram.InstagramData;
import co.velvitro.android.model.instagram.InstagramGetImageResult;
import co.velvitro.android.model.instagram.InstagramGetImageResultDeserializer;
import co.velvitro.android.model.instagram.InstagramPagination;
import co.velvitro.android.networking.NetworkHelper;
import co.velvitro.android.utils.AppUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.rxandroidnetworking.RxAndroidNetworking;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class InstagramFragment extends Fragment {
    private Gson gson;

    private View view;
    private GridView gridView;
    /**
     * Standard-resolution image URLs in grid order. Entries are added in step with imageJSONList,
     * so one grid position indexes both lists.
     */
    private ArrayList<String> imageList;
    /**
     * One raw JSON string per media item. The tapped item's string is returned as "ig_media_data".
     */
    private ArrayList<String> imageJSONList;
    private InstagramAlbumGridAdapter adapter;
    private WebView webView;
    /**
     * URL of the next page to fetch. It stays null until a token is known, and it is set to null
     * when a page's next_url is absent.
     */
    private String nextPageUrl;
    private String accessToken;
    /**
     * The latest page request. onDestroyView unsubscribes it, and onResume checks it so that two
     * page requests never overlap.
     */
    private Subscription currentRequest;

    /***** Activity function *****/

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        imageList = new ArrayList<>();
        imageJSONList = new ArrayList<>();
        final GsonBuilder builder = new GsonBuilder();
        // loadNextPage reads both data and dataJSONs from results parsed with this deserializer.
        builder.registerTypeAdapter(InstagramGetImageResult.class, new InstagramGetImageResultDeserializer());
        gson = builder.create();

        view = inflater.inflate(R.layout.instagram_image_grid_fragment, container, false);
        webView = (WebView) view.findViewById(R.id.instagramSigninWebView);
        gridView = (GridView) view.findViewById(R.id.instagramAlbumGridView);
        adapter = new InstagramAlbumGridAdapter(getActivity());
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                final ProgressDialog dialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.LOADING_message), true);

                NetworkHelper.loadImageWithUrl(getActivity(), imageList.get(position), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        dialog.dismiss();
                        onPhotoPickingFail();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap img) {
                        // Saves the bitmap as a PNG with a timestamped name and records its Uri
                        // through AppUtils. onPhotoPickingSuccess then saves the bitmap again
                        // under its own name.
                        Uri uri = ImageHelper.getImageUri(getActivity(), img, "source-" + System.currentTimeMillis(), Bitmap.CompressFormat.PNG);
                        AppUtils.setImageSourceFilePath(InstagramFragment.this.getContext(), uri);
                        dialog.dismiss();

                        Bundle extraData = new Bundle();
                        // position indexes the JSON list the same way it indexed imageList above.
                        extraData.putString("ig_media_data", imageJSONList.get(position));
                        onPhotoPickingSuccess(img, extraData);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        dialog.dismiss();
                        onPhotoPickingFail();
                    }
                });
            }
        });

        // A token handed in the arguments skips the sign-in page.
        Bundle args = getArguments();
        if (args != null) {
            accessToken = args.getString("accessToken");
        }

        // With no token, the sign-in page is shown and the grid stays hidden until the redirect
        // delivers a token.
        if (accessToken == null) {
            webView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only URLs starting with the return URL are intercepted. The getActivity
                    // check comes first because getResources needs the fragment attached.
                    if (getActivity() != null && url.startsWith(getResources().getString(R.string.instagram_return_url))) {
                        try {
                            URL u = new URL(url);
                            // The token arrives in the URL fragment. For example,
                            // "...#access_token=abc" splits into ["access_token", "abc"]. A URL
                            // with no fragment throws here, the exception is caught, and the page
                            // loads as usual.
                            String paras[] = u.getRef().split("=");
                            if (paras[0].equals("access_token")) {
                                accessToken = paras[1];
                                nextPageUrl = System.getProperty("velvitro.instagram.api", "https://api.instagram.com/v1") + "/users/self/media/recent?access_token="+accessToken;
                                InstagramFragment.this.webView.setVisibility(View.GONE);
                                InstagramFragment.this.gridView.setVisibility(View.VISIBLE);
                                loadNextPage();
                                // Returning true stops the WebView from loading the return URL
                                // itself.
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
            String encodedReturnUrl = null;
            try {
                // The return URL is encoded because it is sent as the redirect_uri query
                // parameter.
                encodedReturnUrl = URLEncoder.encode(getResources().getString(R.string.instagram_return_url), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            // response_type=token asks for the token in the redirect's fragment, which the
            // interception above parses.
            webView.loadUrl(System.getProperty("velvitro.instagram.auth", "https://instagram.com/oauth/authorize/") + "?client_id="+getResources().getString(R.string.instagram_client_id)+"&redirect_uri="+encodedReturnUrl+"&response_type=token");
        } else {
            // When the token comes from the arguments, only the first page URL is set here. The
            // first fetch starts in onResume.
            nextPageUrl = System.getProperty("velvitro.instagram.api", "https://api.instagram.com/v1") + "/users/self/media/recent?access_token="+accessToken;
            webView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paging resumes only while a next page is known, the end has not been reached and no
        // page request is still running.
        if (!allPageFetched && nextPageUrl != null && (currentRequest == null || currentRequest.isUnsubscribed())) {
          loadNextPage();
        }
    }

    /**
     * Saves the bitmap as a PNG named "tmpInstagramSource" and returns its Uri as the intent data,
     * with extraData under "extraData". The fragment must be attached, since getActivity is used
     * directly.
     */
    public void onPhotoPickingSuccess(Bitmap bitmap, Bundle extraData) {
        Intent data = new Intent();
        data.setData(ImageHelper.getImageUri(getActivity(), bitmap, "tmpInstagramSource",
                Bitmap.CompressFormat.PNG));
        data.putExtra("extraData",extraData);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    /**
     * Cancels the pick: the activity finishes with RESULT_CANCELED and no data.
     */
    public void onPhotoPickingFail() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    /***** Networking function *****/

    private boolean allPageFetched = false;
    /**
     * Fetches nextPageUrl on the io scheduler and handles the result on the main thread. Each
     * successful page appends to both lists, refreshes the grid, and requests the following page
     * straight away, so every page loads in one chain. allPageFetched becomes true only when a
     * response has no pagination object. A pagination object with a null next_url ends the chain
     * by nulling nextPageUrl, which also stops onResume from restarting it.
     */
    public void loadNextPage() {
        currentRequest = RxAndroidNetworking.get(nextPageUrl)
                .build()
                .getStringObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String response) {
                        InstagramGetImageResult res = gson.fromJson(response, InstagramGetImageResult.class);
                        for (InstagramData data : res.data) {
                            imageList.add(data.images.standard_resolution.url);
                        }
                        for (String json : res.dataJSONs) {
                          imageJSONList.add(json);
                        }
                        // The list is updated even when detached. Only the grid refresh needs an
                        // attached activity.
                        if (getActivity() != null) adapter.notifyDataSetChanged();

                        InstagramPagination pagination = res.pagination;
                        if (pagination != null) {
                            nextPageUrl = pagination.next_url;
                            if (nextPageUrl != null) {
                                loadNextPage();
                            }
                        } else {
                            allPageFetched = true;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // nextPageUrl is left unchanged on error, so a later load retries the same
                        // page.
                        Log.d("InstagramFragment", "instagram fetch page network error");
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.ALERT_network_required_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (currentRequest != null) {
            // Stops the page chain when the view goes away. onResume can restart it because the
            // subscription then reports unsubscribed.
            currentRequest.unsubscribe();
          }
    }

    /***** Adapter class *****/
    private class InstagramAlbumGridAdapter extends BaseAdapter {
        private Context context;
        public InstagramAlbumGridAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return imageList.size();
        }
        @Override
        public String getItem(int position) {
            return imageList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Ids are hashes of the URLs, so equal URLs give equal ids.
            return getItem(position).hashCode();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated cells are reused through convertView. The layout's root is cast to
                // ImageView, so it must be one.
                convertView = LayoutInflater.from(context).inflate(R.layout.special_album_grid_item, parent, false);
            }
            NetworkHelper.loadImage(context, (ImageView) convertView, getItem(position));
            return convertView;
        }
    }
}

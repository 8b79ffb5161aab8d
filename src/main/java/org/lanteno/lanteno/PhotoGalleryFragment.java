/*
 * Shows a list of photo albums fetched as JSON. On each start, until a response has been parsed,
 * it checks the connection, shows a blocking progress dialog and starts a DownloadJSONData
 * request. The callback hands the text to loadDetails, which parses the "gallery" array into
 * AlbumDetails, installs a new AlbumListAdapter and dismisses the dialog. The adapter binds each
 * row, loads its cover with Picasso from a path rebuilt on base_URL, and opens AlbumImagesActivity
 * on tap. onCreateView must run before onStart, because the list, dialog and views it creates are
 * used there and in loadDetails.
 */
package org.lanteno.lanteno;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.lanteno.lanteno.utilities.Callback;
import org.lanteno.lanteno.utilities.ConnectionDetector;
import org.lanteno.lanteno.utilities.DownloadJSONData;
import org.lanteno.lanteno.utilities.NoInternetDialog;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoGalleryFragment extends Fragment {

    /**
     * The same list instance is cleared and refilled by loadDetails and is shared with whichever
     * adapter is installed.
     */
    ArrayList<AlbumDetails> albumList;
    boolean loaded = false;
    ProgressDialog pd;
    int imgCount;
    TextView tvNoDataMsg;
    View view;

    //Parameters
    final String PARAMETER_TITLE = "title";
    /**
     * These are JSON keys read from each entry of the gallery array; getString throws if any one
     * is missing, which aborts the whole parse.
     */
    final String PARAMETER_FILENAME = "coverimage";
    final String PARAMETER_URL = "url";
    final String PARAMETER_YEARMONTH = "yearmonth";


    /* RecyclerView */
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new album list and progress dialog are created each time the view is created, so old
        // entries do not carry over.
        view = inflater.inflate(R.layout.fragment_gallery, container, false);

        albumList = new ArrayList<AlbumDetails>();
        pd = new ProgressDialog(getContext());

        tvNoDataMsg = view.findViewById(R.id.tv_no_data_available);

        recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Stays hidden unless a parsed gallery turns out to be empty.
        tvNoDataMsg.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 40 off-screen rows built, so scrolling back does not rebind them and reload
        // their covers.
        recyclerView.setItemViewCacheSize(40);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        getActivity().invalidateOptionsMenu();

        // loaded becomes true only after loadDetails has parsed a response, so while offline or
        // after a failed download the gallery is asked for again on every onStart.
        if(!loaded){
            if (ConnectionDetector.checkConnection(getContext())) {
                // The dialog cannot be cancelled by the user; it is closed only by the finally
                // block in loadDetails.
                pd.setMessage("Loading...");
                pd.setCancelable(false);
                pd.show();
                // The request URL is base_URL followed by url_gallerylist. Only getJSONData is
                // used; getData is left empty.
                new DownloadJSONData(getString(R.string.base_URL) + getString(R.string.url_gallerylist), null, new Callback() {
                    @Override
                    public void getJSONData(String strData) {
                        loadDetails(strData);
                    }

                    @Override
                    public void getData(String strData, String id) {

                    }
                }).execute();
            }else{
                // Offline, no request is made and loaded stays false, so the next onStart checks
                // the connection again.
                new NoInternetDialog().show(getActivity().getSupportFragmentManager(), "No Internet");
            }
        }


    }

    public void loadDetails(String jsDataResult){
        /* Clear existing values */
        tvNoDataMsg.setVisibility(View.GONE);
        // The old contents and the no-data message are reset first, so a repeated load shows only
        // the new response.
        albumList.clear();
        imgCount =  0;

        /* Parse the album list */
        try {
            JSONObject jsobj = new JSONObject(jsDataResult);
            // A missing or non-array "gallery" key throws here and ends in the catch block with
            // loaded still false.
            JSONArray jsResult = jsobj.getJSONArray("gallery");
            if(jsResult.length() > 0){
                for (int i = 0; i < jsResult.length(); i++) {
                    JSONObject albumObject = jsResult.getJSONObject(i);

                    // Arguments follow the constructor order title, url, cover image, year-month,
                    // which is not the order of the key constants.
                    albumList.add(new AlbumDetails(albumObject.getString(PARAMETER_TITLE),albumObject.getString(PARAMETER_URL), albumObject.getString(PARAMETER_FILENAME), albumObject.getString(PARAMETER_YEARMONTH)));
                }

                // A new adapter wraps the refilled list each time, instead of notifying the old
                // adapter of the change.
                adapter = new AlbumListAdapter(albumList);
                recyclerView.setAdapter(adapter);


            } else{
                // An empty array still counts as loaded, so it is not requested again on later
                // starts.
                tvNoDataMsg.setVisibility(View.VISIBLE);
            }
            loaded = true;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Unable to load the gallery", Toast.LENGTH_SHORT).show();

        }finally{
            // Runs on success and on failure, so the non-cancellable dialog never stays on screen
            // after a response arrives.
            if(pd.isShowing()){
                pd.dismiss();
            }
        }
    }





    /* CUSTOM CLASSES */

    class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.ObjectHolder>{

        private ArrayList<AlbumDetails> albumList;

        /**
         * Keeps the caller's list reference, so later changes to that list show up through
         * getItemCount.
         */
        public AlbumListAdapter(ArrayList<AlbumDetails> albumDetails){
            this.albumList = albumDetails;
        }

        @Override
        public ObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_albumlist, parent, false);

            // Before Lollipop, card elevation is set to zero. The cast requires the root of
            // cardview_albumlist to be a CardView.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CardView cardView = (CardView) view;
                cardView.setCardElevation(0);
                cardView.setMaxCardElevation(0);
            }

            return new ObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(final ObjectHolder holder, final int position) {

            final AlbumDetails albumDetails = albumList.get(position);

            String coverImgPath = albumDetails.getCoverImg();
            Log.d("COVER IMG", position + " " + coverImgPath);
            holder.tvTitle.setText(albumDetails.getTitle());
            holder.tvYearMonth.setText(albumDetails.getYearMonth());

            // Keeps the path from the first "/img" to the end, e.g. "x/img/a.jpg" gives
            // "/img/a.jpg", which is then put after base_URL. The cover value must contain "/img",
            // or indexOf gives -1 and substring throws.
            String imgPath = coverImgPath.substring(coverImgPath.indexOf("/img"), coverImgPath.length());

            final String completeImgPath = getString(R.string.base_URL) + imgPath;
            Log.d("CoverImgpath->", completeImgPath);

            // The spinner shows until one of the Picasso callbacks below hides it.
            holder.progressBar.setVisibility(View.VISIBLE);
            final com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.ivCoverImg.setVisibility(View.VISIBLE);
                    holder.tvErrorMsg.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.ivCoverImg.setVisibility(View.VISIBLE);
                    // On a failed load, the row shows the no_img placeholder instead of staying
                    // blank.
                    holder.ivCoverImg.setImageResource(R.drawable.no_img);
                    holder.tvErrorMsg.setVisibility(View.GONE);
                }
            };


            Picasso.with(getContext())
                    .load(completeImgPath)
                    .fit()
                    .into(holder.ivCoverImg, callback);
            holder.ivCoverImg.setTag(callback);

            // The listener is set again on every bind, so a recycled row opens the album it
            // currently shows, not the one it first held.
            holder.llAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AlbumImagesActivity.class);
                    // AlbumImagesActivity reads these extras under the keys "albumurl",
                    // "albumname" and "albumdate".
                    intent.putExtra("albumurl", albumDetails.getUrl());
                    intent.putExtra("albumname", albumDetails.getTitle());
                    intent.putExtra("albumdate", albumDetails.getYearMonth());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            });
        }

        @Override
        public int getItemCount() {
            return albumList.size();
        }

        class ObjectHolder extends RecyclerView.ViewHolder{

            TextView tvTitle, tvYearMonth, tvErrorMsg;
            ImageView ivCoverImg;
            LinearLayout llAlbum;
            ProgressBar progressBar;


            /**
             * Looks up the row's child views once, so binding does not search the layout again.
             */
            public ObjectHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.tv_album_title);
                tvYearMonth = itemView.findViewById(R.id.tv_album_yearmonth);
                ivCoverImg = itemView.findViewById(R.id.iv_album_coverimg);
                llAlbum = itemView.findViewById(R.id.ll_album);
                tvErrorMsg = itemView.findViewById(R.id.tv_error_msg);
                progressBar = itemView.findViewById(R.id.progressbar);
            }
        }
    }

    /**
     * Holds the four string values of one gallery entry, as read in loadDetails.
     */
    private class AlbumDetails{
        String title, url, coverImg, yearMonth;

        public AlbumDetails(String title, String url, String coverImg, String yearMonth){
            this.title = title;
            this.url = url;
            this.coverImg = coverImg;
            this.yearMonth = yearMonth;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getCoverImg() {
            return coverImg;
        }

        public String getYearMonth() {
            return yearMonth;
        }
    }



}

/*
 * Lists the .mp4 files in WhatsApp's hidden ".Statuses" media folder as a two-column grid. Any of
 * them can be copied into the Downloads "Video Downloader/Status" directory that SavedFragment
 * reads. getData rebuilds the path list and installs a new VideoAdapter; onCreateView,
 * swipe-to-refresh, onResume and a finished copy all call it. Each cell plays its video on tap and
 * shows a download icon only while no file of the same name exists in the target directory.
 * Tapping that icon starts an ImgDownload task, which copies the file off the main thread behind a
 * progress dialog and rescans when done.
 */
package com.si.demodownloader.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import com.allsocialvideodownloader.privatevideofiledownloadersaver.R;
import com.si.demodownloader.LMvdActivity;
import com.si.demodownloader.ViewVideoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends LMvdFragment implements LMvdActivity.OnBackPressedListener {

    public RecyclerView vidList;
    public VideoAdapter adapter;
    public List<String> list;
    public SwipeRefreshLayout swipeRefresh;

    public TextView text;

    @Override
    public void onBackpressed() {
        // The host activity's current window is unhidden first, then this fragment is removed in
        // its own transaction.
        getLMvdActivity().windowsManager.unhideCurrentWindow();
        getFragmentManager().beginTransaction().remove(VideoFragment.this).commit();
    }

    public void getData() {

        // Statuses are read from the external storage root, while saved copies go under the public
        // Downloads directory.
        File file1 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses");

        File[] files = file1.listFiles();

        list = new ArrayList<>();
        if (files != null) {
            int j = 0;
            while (j < files.length) {

                // Only names ending in ".mp4" are kept, case-sensitively, and they are stored as
                // path strings. No sort is applied, so rows follow whatever order listFiles
                // returns, which File does not guarantee.
                if (files[j].getPath().endsWith(".mp4")) {
                    list.add(files[j].getPath());
                }
                j++;
            }
        }
        Log.d("TAG", "onCreateView: " + list);

        // As in SavedFragment, an empty scan keeps the previous adapter and only shows the text,
        // leaving callers to hide the grid.
        if (list.size() == 0) {
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
            adapter = new VideoAdapter(getActivity(), list);
            vidList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video, container, false);
        vidList = view.findViewById(R.id.videoRecyclerView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        text = view.findViewById(R.id.text);

        vidList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        getData();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
                // getData runs synchronously and replaces the adapter when the list is non-empty,
                // so the notify below reaches the new adapter.
                getData();
                if (list.size() != 0) {
                    vidList.setVisibility(View.VISIBLE);
                    text.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                } else {
                    vidList.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first, right after onCreateView's own scan.
        getData();
        if (list.size() != 0) {
            vidList.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            vidList.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
        }

    }

    /**
     * file1 and dialog are single fields shared by every row. Each bind and each click overwrites
     * them, so ImgDownload gets its target path from the click and keeps the dialog of that moment.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.myview> {
        public Context context;
        public List<String> list;
        public File file1;
        public ProgressDialog dialog;

        public VideoAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public myview onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_img, parent, false);
            return new myview(v);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Creates any missing parent directories and an empty target, then copies the whole source
         * in one transferFrom call from offset 0. Both channels are closed in the finally block
         * whether or not the copy throws, input first. Any IOException goes to the caller.
         */
        public void copyFile(File sourceFile, File targetFile) throws IOException {
            if (!targetFile.getParentFile().exists())
                targetFile.getParentFile().mkdirs();

            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inChannel = new FileInputStream(sourceFile).getChannel();
                outChannel = new FileOutputStream(targetFile).getChannel();
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            } finally {
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull myview holder, final int position) {
            // Glide loads each status path into the thumbnail. A tap opens ViewVideoActivity with
            // the path and an "id" of "1".
            Glide.with(context).load(list.get(position)).into(holder.imgThm);
            holder.imgThm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, ViewVideoActivity.class).putExtra("path", list.get(position)).putExtra("id", "1"));
                }
            });
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Video Downloader/Status";

            File file = new File(path);
            if (!file.exists()) {
                // mkdir creates only the last directory level; copyFile's mkdirs later creates any
                // missing parents of the target.
                file.mkdir();
            }
            // The target name is the text after the last slash, so ".../.Statuses/abc.mp4" maps to
            // ".../Video Downloader/Status/abc.mp4".
            String videoFileName = list.get(position).substring(list.get(position).lastIndexOf("/") + 1);
            Log.d("TAG", "doInBackground: " + file.getAbsolutePath());
            // Hide the download button when the status is already saved
            file1 = new File(file, videoFileName);
            if (file1.exists()) {
                holder.download.setVisibility(View.GONE);
            } else {
                holder.download.setVisibility(View.VISIBLE);
            }
            dialog = new ProgressDialog(context);

            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click recomputes the target from its own captured position rather than
                    // reading file1, which a later bind may have pointed at another row.
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Video Downloader/Status";

                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    String videoFileName = list.get(position).substring(list.get(position).lastIndexOf("/") + 1);
                    Log.d("TAG", "doInBackground: " + file.getAbsolutePath());
                    file1 = new File(file, videoFileName);
                    // A copy saved since this row was bound only triggers a toast, not a second
                    // copy.
                    if (file1.exists()) {
                        Toast.makeText(context, "Already Downloaded...", Toast.LENGTH_SHORT).show();
                    } else {
                        // The source path becomes strings[0] and the target path strings[1] in
                        // doInBackground.
                        new VideoAdapter.ImgDownload().execute(list.get(position), file1.getAbsolutePath());
                    }

                }
            });
        }

        public class ImgDownload extends AsyncTask<String, String, String> {
            /**
             * Captured when the task is constructed, so later binds that replace the adapter's
             * dialog do not change the one this task shows and dismisses.
             */
            private final ProgressDialog dialog = VideoAdapter.this.dialog;

            @Override
            public String doInBackground(String... strings) {
                try {
                    copyFile(new File(strings[0]), new File(strings[1]));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy leaves no partial file behind and hands its error to
                    // onPostExecute.
                    new File(strings[1]).delete();
                    return e.toString();
                }


                return null;
            }


            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                dialog.dismiss();
                // Calls VideoFragment.getData, which rebuilds the list and adapter. The saved row
                // then rebinds with its download icon hidden because its target now exists.
                getData();
                Toast.makeText(context, s == null ? "Video Saved Successfully..." : "Download Failed...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                dialog.setMessage("Downloading Image...!!");
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setIndeterminate(true);
                dialog.setProgress(0);
                dialog.show();
            }
        }


        /**
         * Holds the thumbnail and download icon from layout_img; SavedFragment's holder uses only
         * the thumbnail from the same layout.
         */
        public class myview extends RecyclerView.ViewHolder {
            public ImageView imgThm, download;

            public myview(@NonNull View itemView) {
                super(itemView);
                imgThm = itemView.findViewById(R.id.imgThm);
                download = itemView.findViewById(R.id.download);

            }
        }
    }
}

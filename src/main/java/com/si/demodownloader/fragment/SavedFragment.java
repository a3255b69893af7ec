/*
 * Shows the photos and videos saved in the public Downloads folder's "Video Downloader/Status"
 * directory as a two-column grid, newest first. getData scans that directory and keeps .jpg, .png,
 * .jpeg and .mp4 files. It sorts them and installs a fresh SI_SaveImgAdapter over the new list.
 * onCreateView, the swipe-to-refresh listener and onResume each call it, then switch visibility
 * between the grid and the empty-state text. Tapping a thumbnail opens the video or image viewer
 * with the file's path.
 */
package com.si.demodownloader.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;

import com.allsocialvideodownloader.privatevideofiledownloadersaver.R;
import com.si.demodownloader.ViewImageActivity;
import com.si.demodownloader.ViewVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SavedFragment extends Fragment {

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView imgList1;
    /**
     * Stays null until a getData call finds at least one file; a later empty scan leaves the
     * previous adapter in place.
     */
    public SI_SaveImgAdapter adapter;
    /**
     * Replaced by a new list on each getData call; the adapter built in that same call holds this
     * list object.
     */
    public List<File> list;
    public TextView text1;

    public void getData(){
        String path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/Video Downloader/Status";

        File file=new File(path);
        // listFiles returns null when the directory is missing or unreadable, and the null check
        // below turns that into an empty list.
        File[] files=file.listFiles();
        list=new ArrayList<>();
        if(files != null) {
            int i = 0;
            while (i < files.length) {
                // The suffix test is case-sensitive, so a name ending in ".JPG" or ".MP4" is left
                // out.
                if(files[i].getPath().endsWith(".jpg") || files[i].getPath().endsWith(".png") || files[i].getPath().endsWith(".jpeg") || files[i].getPath().endsWith(".mp4")) {
                    list.add(files[i]);
                }
                i++;
            }
        }
        Log.d("TAG", "onCreateView: "+list);
        // Newest files first
        Collections.sort(list,new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                // Sorts by lastModified in descending order. A file stamped 200 against one
                // stamped 100 returns -1, so the newer one comes first. Equal stamps keep their
                // listed order because Collections.sort is stable.
                if(file1.lastModified() > file2.lastModified()) {
                    return -1 ;
                } else if(file1.lastModified() < file2.lastModified()) {
                    return +1 ;
                } else {
                    return 0 ;
                }
            }
        });

        // An empty scan only shows the text and leaves the grid's visibility and adapter
        // unchanged, so callers hide the grid themselves.
        if(list.size() == 0){

            text1.setVisibility(View.VISIBLE);
        }else {
            text1.setVisibility(View.GONE);
            // Each non-empty scan sets a new adapter instead of updating the old one, so the grid
            // always shows the list just built.
            adapter = new SI_SaveImgAdapter(getActivity(), list);
            imgList1.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         final View view=inflater.inflate(R.layout.fragment_saved,container,false);
        imgList1=view.findViewById(R.id.savedRecyclerView);
        swipeRefresh=view.findViewById(R.id.swipeRefresh);
        text1=view.findViewById(R.id.text);

        imgList1.setLayoutManager(new GridLayoutManager(getActivity(),2));

        // Scans once while building the view; onResume scans again when the fragment becomes
        // visible.
        getData();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because the rescan below runs synchronously on
                // the main thread.
                swipeRefresh.setRefreshing(false);

                getData();

                if(list.size() != 0)
                {
                    imgList1.setVisibility(View.VISIBLE);
                    text1.setVisibility(View.GONE);
                    // A non-empty list means getData has just set a new adapter, so this notifies
                    // that new one.
                    adapter.notifyDataSetChanged();
                }
                else{
                    imgList1.setVisibility(View.GONE);
                    text1.setVisibility(View.VISIBLE);
                }


            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();

        if(list.size() != 0)
        {
            imgList1.setVisibility(View.VISIBLE);
            text1.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
        else{
            imgList1.setVisibility(View.GONE);
            text1.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds each File to a thumbnail cell from layout_img and opens a viewer on tap. It only reads
     * the list it was given.
     */
    public class SI_SaveImgAdapter extends RecyclerView.Adapter<SavedFragment.SI_SaveImgAdapter.myview> {
        public Context context;
        public List<File> imgList;

        public SI_SaveImgAdapter(Context context, List<File> imgList) {
            this.context = context;
            this.imgList = imgList;
        }

        @NonNull
        @Override
        public myview onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(context).inflate(R.layout.layout_img,parent,false);
            return new myview(v);
        }

        @Override
        public int getItemCount() {
            return imgList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull myview holder, final int position) {
            Glide.with(context).load(imgList.get(position)).into(holder.imgThm);
            holder.imgThm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any path containing ".mp4" goes to the video viewer and everything else to
                    // the image viewer, so ".../Status/clip.mp4" opens ViewVideoActivity. Both
                    // pass the path and an "id" of "2", where VideoFragment passes "1".
                    if(imgList.get(position).getAbsolutePath().contains(".mp4")) {
                        context.startActivity(new Intent(context, ViewVideoActivity.class).putExtra("path", imgList.get(position).getAbsolutePath()).putExtra("id","2"));

                    }
                    else
                    {
                        context.startActivity(new Intent(context, ViewImageActivity.class).putExtra("path", imgList.get(position).getAbsolutePath()).putExtra("id","2"));
                    }
                }
            });

        }

        public class myview extends RecyclerView.ViewHolder {
            public ImageView imgThm;
            public myview(@NonNull View itemView) {
                super(itemView);
                imgThm=itemView.findViewById(R.id.imgThm);
            }
        }
    }
}

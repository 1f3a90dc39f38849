/*
 * Builds the album grid. collectPhotos walks the capture folder recursively for jpg, jpeg and png
 * files, which are then sorted newest first. They are wrapped as Photo items behind a null camera
 * tile at index 0 and handed to a three-column PhotoGridAdapter. Tapping index 0 pops the back
 * stack; any other tap opens CutpasteActivity with that photo's path.
 */
package com.belribex.anycam;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.commons.entity.Photo;
import com.belribex.rainbow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The album: the camera tile, then the photos of the capture folder, newest first, three a row.
 */
public class PhotoGridFragment extends FragmentBase {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_photo_grid, container, false);
        RecyclerView grid = (RecyclerView) view.findViewById(R.id.photo_grid);
        grid.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        List<File> files = new ArrayList<>();
        // When the folder cannot be listed, the list stays empty and the grid still shows the
        // camera tile.
        collectPhotos(StorageUtil.getCaptureDir(getActivity()), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped, b before a, so larger lastModified values sort first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<Photo> photos = new ArrayList<>();
        // Item 0 is the camera tile and carries no photo.
        photos.add(null);
        for (File file : files) {
            photos.add(new Photo(file.getAbsolutePath()));
        }

        PhotoGridAdapter adapter = new PhotoGridAdapter(getActivity());
        adapter.setItems(photos);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int itemIndex, Object item) {
                // Index 0 holds the null tile, so the Photo cast in the other branch never sees
                // that null.
                if (itemIndex == 0) {
                    getFragmentManager().popBackStack();
                } else {
                    CutpasteActivity.start(getActivity(), ((Photo) item).getPath(), null);
                }
            }
        });
        grid.setAdapter(adapter);
        return view;
    }

    /**
     * Captures are saved in a folder inside the capture folder, so the folders are walked.
     */
    private static void collectPhotos(File dir, List<File> out) {
        // listFiles returns null for a path that is not a readable directory, and this branch then
        // ends quietly.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lowercasing makes the extension check ignore case, so IMG.JPG matches.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collectPhotos(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(file);
            }
        }
    }
}

/*
 * Lets the user pick pictures from the device's image store, grouped into albums, either several
 * at once or one that is then cropped. onCreateView loads the images into albums through getAlbum
 * and picks multi- or single-choice mode from whether a "selected_pic" argument exists. It then
 * wires a grid adapter whose slot 0 opens the camera. Camera, crop and gallery screens report back
 * through onActivityResult, keyed by request code, and finishing ends in setResult, which hands
 * selectedPicList to the host activity under "selected_pic". pictureOutputPath is shared state:
 * getOutputMediaFileUri writes it, and the camera and crop results read it.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.SelectAlbumAdapter;
import com.duowan.bbs.adapter.SelectPicAdapter;
import com.duowan.bbs.comm.AlbumItem;
import com.duowan.bbs.comm.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SelectPicFragment extends BaseFragment {
    private static final int SPAN_COUNT = 4;
    /**
     * Request codes 1001 and 1002 differ from SelectPicGalleryActivity.REQUEST_CODE (1003), so
     * onActivityResult can tell the three returns apart.
     */
    private static final int TAKE_PICTURE_REQUEST_CODE = 1001;
    private static final int CROP_PICTURE_REQUEST_CODE = 1002;
    private View titleView;
    private TextView titleTextView;
    private Button comfirmButton;
    private boolean multipleChoice;
    private RecyclerView picRecyclerView;
    private SelectPicAdapter selectPicAdapter;
    /**
     * The same list object is handed to SelectPicAdapter and to the gallery; when the gallery
     * returns a different list, this field is replaced and the adapter is updated through
     * setSelectedPicList.
     */
    private ArrayList<ImageItem> selectedPicList = new ArrayList<>();
    private View albumPopupView;
    private RecyclerView albumRecyclerView;
    private SelectAlbumAdapter selectAlbumAdapter;
    private PopupWindow popupWindow;
    private ArrayList<AlbumItem> albumList = new ArrayList<>();
    /**
     * Absolute path of the file last named by getOutputMediaFileUri; it is read back when the
     * camera or crop result arrives.
     */
    private String pictureOutputPath;
    /**
     * Album whose images the grid shows; grid position p > 0 maps to currentAlbumItem.images.get(p
     * - 1).
     */
    private AlbumItem currentAlbumItem;
    private AlbumItem allAlbumItem;

    public SelectPicFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment SelectPicFragment.
     */
    public static SelectPicFragment newInstance() {
        return new SelectPicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_select_pic, container, false);
        titleView = view.findViewById(R.id.fl_title);
        titleTextView = (TextView) view.findViewById(R.id.tv_title);
        titleTextView.setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        comfirmButton = (Button) view.findViewById(R.id.btn_comfirm);
        comfirmButton.setOnClickListener(onClickListener);
        picRecyclerView = (RecyclerView) view.findViewById(R.id.pic_recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        picRecyclerView.setLayoutManager(gridLayoutManager);
        picRecyclerView.addItemDecoration(new GridItemDecoration(SPAN_COUNT, getResources()
                .getDimensionPixelSize(R.dimen.select_pic_item_space), true));
        // Albums must be loaded before setCurrentAlbumItem(0) below, which reads albumList.
        getAlbum();
        // The "selected_pic" argument alone switches on multi-choice mode and seeds the selection;
        // without it the fragment works in single-pick-and-crop mode with an empty list.
        if (getArguments() != null && getArguments().containsKey("selected_pic")) {
            multipleChoice = true;
            selectedPicList = (ArrayList<ImageItem>) getArguments().getSerializable("selected_pic");
        } else {
            multipleChoice = false;
            selectedPicList = new ArrayList<>();
        }
        // The bottom bar holding the confirm button is shown only in multi-choice mode.
        view.findViewById(R.id.fl_bar).setVisibility(multipleChoice? View.VISIBLE : View.GONE);
        updateSelectedPicCount();
        selectPicAdapter = new SelectPicAdapter(getActivity(), selectedPicList, multipleChoice);
        selectPicAdapter.setOnSelectPicListener(new SelectPicAdapter.OnSelectPicListener() {
            @Override
            public void onSelectedChange(boolean isChecked, ImageItem imageItem) {
                updateSelectedPicCount();
            }

            @Override
            public void onItemClick(int position) {
                // Slot 0 is the camera tile, so album images are offset by one.
                if(position == 0) {
                    takePicture();
                } else {
                    if(multipleChoice) {
                        // Opens the full-screen gallery at the tapped image, passing the whole
                        // album and the current selection; its answer comes back under
                        // SelectPicGalleryActivity.REQUEST_CODE.
                        SelectPicGalleryActivity.startForResult(SelectPicFragment.this, currentAlbumItem.images, selectedPicList, position - 1);
                    } else {
                        // Single-choice: try to crop the tapped image, and if no cropper could be
                        // started, return the uncropped image at once.
                        boolean success = cropPicture(Uri.fromFile(new File(currentAlbumItem.images.get(position - 1).path)));
                        if(!success) {
                            selectedPicList.add(currentAlbumItem.images.get(position - 1));
                            setResult(Activity.RESULT_OK);
                        }
                    }
                }
            }
        });
        picRecyclerView.setAdapter(selectPicAdapter);
        initPopupAlbumView();
        // Index 0 is the combined album that getAlbum adds first.
        setCurrentAlbumItem(0);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            // In multi-choice mode a camera shot is added uncropped and the screen finishes
            // immediately; in single-choice mode it goes on to cropping.
            if(requestCode == TAKE_PICTURE_REQUEST_CODE && pictureOutputPath != null) {
                if(multipleChoice) {
                    selectedPicList.add(new ImageItem(pictureOutputPath, false));
                    setResult(Activity.RESULT_OK);
                } else {
                    // The path is copied first because cropPicture calls getOutputMediaFileUri,
                    // which overwrites pictureOutputPath with the crop target.
                    String path = pictureOutputPath;
                    boolean success = cropPicture(Uri.fromFile(new File(pictureOutputPath)));
                    if(!success) {
                        selectedPicList.add(new ImageItem(path, false));
                        setResult(Activity.RESULT_OK);
                    }
                }
            } else if(requestCode == CROP_PICTURE_REQUEST_CODE && pictureOutputPath != null) {
                // pictureOutputPath was set when the crop intent was built; this item is added
                // with the flag true, unlike the camera and album paths.
                selectedPicList.add(new ImageItem(pictureOutputPath, true));
                setResult(Activity.RESULT_OK);
            } else if(requestCode == SelectPicGalleryActivity.REQUEST_CODE && data != null) {
                // The gallery confirmed, so its result intent is forwarded unchanged to the host
                // activity, which then closes.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().onBackPressed();
            }
        } else if(resultCode == Activity.RESULT_CANCELED) {
            // A cancel from the gallery still carries its edited selection; it is adopted only if
            // it differs, refreshing the grid and the count, and this screen stays open.
            if(requestCode == SelectPicGalleryActivity.REQUEST_CODE) {
                ArrayList<ImageItem> picList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                if(!selectedPicList.equals(picList)) {
                    selectedPicList = picList;
                    selectPicAdapter.setSelectedPicList(selectedPicList);
                    updateSelectedPicCount();
                }
            }
        }
    }


    /**
     * Square 200 x 200 crop.
     */
    private boolean cropPicture(Uri uri) {
       return cropPicture(uri, 200, 200);
    }

    /**
     * Returns true only if a crop activity was started, so callers fall back to the uncropped
     * image on false.
     */
    private boolean cropPicture(Uri uri, int width, int height) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        List<ResolveInfo> list;
        boolean result = false;

        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        // Asks the package manager which activities handle the crop action; an empty list means no
        // cropper, and false is returned.
        list = getActivity().getPackageManager().queryIntentActivities(cropIntent, 0);

        if (!list.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            // One configured intent is built per resolver: 1:1 aspect, scaled to width x height,
            // JPEG written to a new file rather than returned as data. Each build calls
            // getOutputMediaFileUri, which also resets pictureOutputPath.
            for (ResolveInfo resInfo : list) {
                Intent startIntent = new Intent("com.android.camera.action.CROP");
                startIntent.setDataAndType(uri, "image/*");
                startIntent.putExtra("crop", "true");
                startIntent.putExtra("aspectX", 1);
                startIntent.putExtra("aspectY", 1);
                startIntent.putExtra("outputX", width);
                startIntent.putExtra("outputY", height);
                startIntent.putExtra("scale", true);
                startIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputMediaFileUri());
                startIntent.putExtra("return-data", false);
                startIntent.putExtra("noFaceDetection", true);
                targetedShareIntents.add(startIntent);
            }
            if (targetedShareIntents != null && targetedShareIntents.size() >= 1) {
                try {
                    // Only the first resolver's intent is launched; if that activity cannot be
                    // found, result stays false.
                    startActivityForResult(targetedShareIntents.get(0), CROP_PICTURE_REQUEST_CODE);
                    result = true;
                } catch (ActivityNotFoundException e) {

                }
            }
        }
        return result;
    }

    /**
     * Builds the album chooser content once; the PopupWindow that shows it is created lazily in
     * toggleAlbumPopup.
     */
    private void initPopupAlbumView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        albumPopupView = layoutInflater.inflate(R.layout.album_popup_view, null, false);
        // Tapping the popup's root view dismisses it.
        albumPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        albumRecyclerView = (RecyclerView) albumPopupView.findViewById(R.id.album_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        albumRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter shares albumList, which getAlbum has already filled.
        selectAlbumAdapter = new SelectAlbumAdapter(getActivity(), albumList);
        selectAlbumAdapter.setOnSelectAlbumListener(new SelectAlbumAdapter.OnSelectAlbumListener() {
            @Override
            public void onSelectedChange(int position) {
                // Picking an album closes the popup, then switches the grid to that album.
                toggleAlbumPopup();
                setCurrentAlbumItem(position);
            }
        });
        albumRecyclerView.setAdapter(selectAlbumAdapter);
    }


    /**
     * The popup is created on first use, full-screen and focusable, with the mask colour as its
     * background. The title is marked selected while the popup is open, and the dismiss listener
     * clears it, so closing by any route resets the title.
     */
    private void toggleAlbumPopup() {
        if(popupWindow != null) {
            if(!popupWindow.isShowing()) {
                titleTextView.setSelected(true);
                popupWindow.showAsDropDown(titleView, 0 ,0);
            } else {
                popupWindow.dismiss();
            }
        } else {
            titleTextView.setSelected(true);
            popupWindow = new PopupWindow(albumPopupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask)));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    titleTextView.setSelected(false);
                }
            });
            popupWindow.showAsDropDown(titleView);
        }
    }

    /**
     * Shows the album's name in the title and hands the album to the grid adapter; position must
     * be a valid index into albumList.
     */
    private void setCurrentAlbumItem(int position) {
        currentAlbumItem = albumList.get(position);
        titleTextView.setText(currentAlbumItem.getAlbumName());
        selectPicAdapter.setCurrentAlbumItem(currentAlbumItem);
    }

    /**
     * The caption is formatted with the current count and the limit of 10; confirm stays disabled
     * until at least one picture is selected.
     */
    private void updateSelectedPicCount() {
        comfirmButton.setText(getString(R.string.select_pic_count, selectedPicList.size(), 10));
        comfirmButton.setEnabled(selectedPicList.size() > 0);
    }

    /**
     * Returns selectedPicList to the host activity under "selected_pic" and closes through
     * onBackPressed; cancel uses it too, so the list goes back with either result code.
     */
    private void setResult(int resultCode) {
        Intent data = new Intent();
        data.putExtra("selected_pic", selectedPicList);
        getActivity().setResult(resultCode, data);
        getActivity().onBackPressed();
    }

    private void takePicture() {
        // The camera is refused once 10 pictures are selected, matching the limit shown on the
        // confirm button.
        if(selectedPicList.size() >= 10) {
            Toast.makeText(getActivity(), "最多选择10张", Toast.LENGTH_SHORT).show();
        } else {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Also records the target in pictureOutputPath for onActivityResult.
            Uri imageUri = getOutputMediaFileUri();
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(openCameraIntent, TAKE_PICTURE_REQUEST_CODE);
        }
    }

    // Also remembers the new file's path in pictureOutputPath
    private Uri getOutputMediaFileUri(){
        String path = AppContext.getInstance().getThumbPath();
        // Names are stamped to the second (yyyyMMdd_HHmmss), so two calls within the same second
        // produce the same file path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(path.concat(File.separator) + "IMG_"+ timeStamp + ".png");
        pictureOutputPath = mediaFile.getAbsolutePath();
        return Uri.fromFile(mediaFile);
    }


    /**
     * Shared by the title, cancel and confirm views: the title toggles the album popup, while
     * cancel and confirm both return the current selection with the matching result code.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if(viewId == R.id.tv_title) {
                toggleAlbumPopup();
            } else if(viewId == R.id.tv_cancel) {
                setResult(Activity.RESULT_CANCELED);
            } else if(viewId == R.id.btn_comfirm) {
                setResult(Activity.RESULT_OK);
            }
        }
    };

    /**
     * Builds albumList: entry 0 collects every image, then one entry per parent directory in
     * first-seen order, with tmpDir mapping a directory path to its index in albumList. Rows come
     * newest first, so each album's first image is its newest. Example: /a/1.jpg, /b/2.jpg,
     * /a/3.jpg give [all: 3 images, /a: 2, /b: 1] and tmpDir {/a→1, /b→2}.
     */
    private void getAlbum() {
        allAlbumItem = new AlbumItem();
        allAlbumItem.setAlbumDir("/所有图片");
        albumList.add(allAlbumItem);
        HashMap<String, Integer> tmpDir = new HashMap<String, Integer>();
        Cursor mCursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (mCursor.moveToFirst()) {
            do {
                String _data = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                // Every row goes into the combined album, even one whose path has no parent
                // directory and is skipped below.
                allAlbumItem.images.add(new ImageItem(_data, false));
                if(allAlbumItem.getFirstImagePath() == null) {
                    allAlbumItem.setFirstImagePath(_data);
                }
                File parentFile = new File(_data).getParentFile();
                if(parentFile == null) {
                    continue;
                }
                String dirPath = parentFile.getAbsolutePath();

                AlbumItem albumFolder;
                if (!tmpDir.containsKey(dirPath)) {
                    albumFolder = new AlbumItem();
                    albumFolder.setAlbumDir(dirPath);
                    albumFolder.setFirstImagePath(_data);
                    albumList.add(albumFolder);
                    tmpDir.put(dirPath, albumList.indexOf(albumFolder));
                } else {
                    albumFolder = albumList.get(tmpDir.get(dirPath));
                }
                albumFolder.images.add(new ImageItem(_data, false));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
    }

    /**
     * Spaces grid cells so every gap has the same width, giving each cell a share of the spacing
     * based on its column.
     */
    class GridItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int space;
        private boolean includeEdge;


        public GridItemDecoration(int spanCount, int space, boolean includeEdge) {
            this.spanCount = spanCount;
            this.space = space;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildPosition(view);// item position
            int column = position % spanCount;// item column

            if (includeEdge) {
                // Example, spanCount 4 and space 8: columns 0..3 get left 8,6,4,2 and right
                // 2,4,6,8, so outer edges are 8 and each inner gap is 2+6 = 8.
                outRect.left = space - column * space / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * space / spanCount;// (column + 1) * ((1f / spanCount) * spacing)
                if(position < spanCount) {
                }
                // With edges, every row gets a top gap, including the first.
                outRect.top = space;
            } else {
                // Without edges, space 8 gives left 0,2,4,6 and right 6,4,2,0, so outer edges are
                // 0 and inner gaps are 6+2 = 8; only rows after the first get a top gap.
                outRect.left = column * space / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = space - (column + 1) * space / spanCount;// spacing - (column + 1) * ((1f / spanCount) * spacing)
                if(position >= spanCount) {
                    outRect.top = space;// item top
                }
            }
        }

    }
}

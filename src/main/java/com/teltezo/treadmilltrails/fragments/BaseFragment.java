/*
 * A base fragment that gives screens shared helpers: progress dialogs, snackbar-style messages,
 * alerts, back-stack navigation on R.id.container, and download and delete of trail media. On a
 * download, onDownloadButtonClicked picks a storage type and downloadVideoFile requests the URL
 * through ServiceAPI. That method either restores a complete file already at the target path or
 * streams the body to disk in an AsyncTask. On success, saveVideoFile writes the model to
 * PreferenceHelper and Shared.videos, and a downloadedVideo event is posted on the activity-scoped
 * EventBusViewModel. deleteVideoFile reverses this for both the legacy V1 record and the current
 * one. The progressDialog field is shared by the show and hide helpers and by the download task.
 */
package com.teltezo.treadmilltrails.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.teltezo.treadmilltrails.R;
import com.teltezo.treadmilltrails.activities.BaseActivity;
import com.teltezo.treadmilltrails.api.ResponseCallback;
import com.teltezo.treadmilltrails.api.ServiceAPI;
import com.teltezo.treadmilltrails.callbacks.ItemClickListener;
import com.teltezo.treadmilltrails.global.Define;
import com.teltezo.treadmilltrails.global.EventBusLiveDataType;
import com.teltezo.treadmilltrails.global.MediaType;
import com.teltezo.treadmilltrails.global.ScreenType;
import com.teltezo.treadmilltrails.global.Shared;
import com.teltezo.treadmilltrails.models.EventBusLiveDataModel;
import com.teltezo.treadmilltrails.models.EventBusViewModel;
import com.teltezo.treadmilltrails.models.Video;
import com.teltezo.treadmilltrails.models.VideoModel;
import com.teltezo.treadmilltrails.utils.DialogHelper;
import com.teltezo.treadmilltrails.utils.PreferenceHelper;
import com.teltezo.treadmilltrails.utils.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import okhttp3.ResponseBody;

public class BaseFragment extends Fragment implements ItemClickListener {
    /**
     * The single progress dialog on screen. Each show method dismisses a visible one before
     * replacing it, and the download task sets its progress.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog downloadProgressDialog;

    /**
     * Holds the most recent download task; starting another download overwrites it.
     */
    private AsyncTask asyncTask;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Dismisses a dialog that is still showing first, so two spinners never stack. Any exception
     * is printed and swallowed, including the NullPointerException from getActivity() when the
     * fragment is detached.
     */
    protected void showProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = DialogHelper.showProgressDialog(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showProgressDialog(String msg) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = DialogHelper.showProgressDialog(getActivity(), msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * max is in whole megabytes, the same unit the download task publishes as progress.
     */
    protected void showDownloadDialog(int max) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = DialogHelper.showDownloadDialog(getContext(), max);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses without checking isShowing and leaves the field set, so a later call dismisses the
     * same dialog again.
     */
    protected void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Anchors the message on the activity's content view. With no activity, the resulting
     * NullPointerException is caught and printed, so nothing is shown.
     */
    protected void showSuccessMessage(String msg, int numberLines) {
        try {
            DialogHelper.showSuccessMessage(getActivity().findViewById(android.R.id.content), msg, numberLines);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showErrorMessage(String msg, int numberLines) {
        try {
            DialogHelper.showErrorMessage(getActivity().findViewById(android.R.id.content), msg, numberLines);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showAlertWithOK(String msg) {
        try {
            DialogHelper.showAlertWithOK(getContext(), "Treadmill Trails", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null back-stack name still adds an entry, so Back returns to the fragment being replaced.
     */
    protected void replaceActivityFragment(Fragment fragment) {
        try {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tag names the back-stack entry, so popActivityFragment(name) can later return to this point.
     */
    protected void replaceActivityFragment(Fragment fragment, String tag) {
        try {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(tag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void popActivityFragment() {
        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag 0 pops the entries above the named one and leaves that entry on top.
     */
    protected void popActivityFragment(String name) {
        try {
            getActivity().getSupportFragmentManager().popBackStack(name, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry, back to the activity's first
     * fragment.
     */
    protected void popActivityFragmentToRoot() {
        try {
            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires the host activity to be a BaseActivity; with any other host, the cast fails and the
     * exception is printed.
     */
    protected void setTitle(ScreenType type, String title) {
        try {
            ((BaseActivity) getActivity()).setTitle(type, title);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires Shared.fragments to hold a FragMyTrails at the MY_TRAILS ordinal. This method has
     * no try block, so a missing or other-typed entry throws to the caller.
     */
    public void notifyDataChanged() {
        FragMyTrails fragment = (FragMyTrails) Shared.fragments.get(ScreenType.MY_TRAILS.ordinal());
        fragment.onDataChanged();
    }

    /**
     * Keeps the screen on while the download runs. The flag is cleared when the task finishes,
     * when it is cancelled, when the request fails and when nothing is downloaded. The activity is
     * kept from the start, since the fragment may be detached before the download ends.
     */
    private void downloadVideoFile(final VideoModel video, final Define.StorageType storageType) {
        final FragmentActivity activity = getActivity();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onSuccess gets the response body before it is read. The body is streamed later in the
        // background task, or it is never read when an existing file is restored.
        ServiceAPI.getInstance().downloadFile(video.getVideoUrl(), new ResponseCallback<ResponseBody>() {
            @Override
            public void onSuccess(final ResponseBody body) {
                File file = null;
                // Only the SDCARD case rejects a null file here. A null from the other cases skips
                // the restore check, passes the space check, and then fails in doInBackground,
                // which ends in the download-failed alert.
                switch (storageType) {
                    case SDCARD:
                        // Files are named FILE_PREFIX plus the video id. Video uses
                        // .m4v and audio uses .mp3, so a later download of the same id lands on
                        // the same path.
                        file = StorageHelper.getFile(activity, Define.StorageType.SDCARD, Define.FILE_PREFIX + video.getVideoId() + ".m4v");
                        // No SD path means no dialog and no file. The user sees an error message,
                        // and the screen-on flag is dropped before returning.
                        if (file == null) {
                            if (video.getVideoType() == MediaType.audio) {
                                showErrorMessage("Failed to save a audio on SD Card", 1);
                            } else {
                                showErrorMessage("Failed to save a video on SD Card", 1);
                            }
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            return;
                        }
                        break;
                    case INTERNAL_MEMORY:
                        file = StorageHelper.getFile(activity, Define.StorageType.INTERNAL_MEMORY, Define.FILE_PREFIX + video.getVideoId() + ".m4v");
                        break;
                    case PUBLIC_EXTERNAL_STORAGE:
                        file = StorageHelper.getFile(activity, Define.StorageType.PUBLIC_EXTERNAL_STORAGE, Define.FILE_PREFIX + video.getVideoId() + ".mp3");
                        break;
                }

                // A file over 409,600 bytes (400 * 1024) already at the target path and as long as
                // the body counts as downloaded, and the body is not read. A missing or partial
                // file falls through to the download.
                if (file != null && file.length() > 400 * 1024 && file.length() == body.contentLength()) { // 400KB
                    // On the restore path, the existing file is recorded as downloaded and saved
                    // without writing any bytes, and the space check is skipped too.
                    video.setLocalUrl(file.getAbsolutePath());
                    video.setIsDownloaded(true);

                    saveVideoFile(video);

                    // The provider is scoped to the activity, so every fragment of that activity
                    // observing EventBusViewModel gets this event.
                    EventBusViewModel model = new ViewModelProvider(activity).get(EventBusViewModel.class);
                    EventBusLiveDataModel eventBusLiveDataModel = new EventBusLiveDataModel();
                    eventBusLiveDataModel.setType(EventBusLiveDataType.downloadedVideo);
                    eventBusLiveDataModel.setData(video);
                    model.setEventBusValue(eventBusLiveDataModel);


                    if (video.getVideoType() == MediaType.audio) {
                        showSuccessMessage("Trail Audio now restored.", 1);
                    } else {
                        showSuccessMessage("Trail Video now restored to My Trails tab.", 1);
                    }

                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                }

                // Both sizes are shown in whole megabytes by truncation. For example, a
                // 157,286,400-byte body is reported as 150MB. With 104,857,600 bytes free, it
                // shows 100MB and the download is refused.
                long videoSize = body.contentLength();
                double freeSpace = StorageHelper.getFreeSpace(activity, storageType);
                if (freeSpace < videoSize) {
                    if (video.getVideoType() == MediaType.audio) {
                        showAlertWithOK("You don\u2019t have enough storage space available. This audio requires " + Long.toString(videoSize / (1024 * 1024)) + "MB, but your available storage is only " + Long.toString((long) (freeSpace / (1024 * 1024))) + "MB. Please delete some files, then try again.");
                    } else {
                        showAlertWithOK("You don\u2019t have enough storage space available. This video requires " + Long.toString(videoSize / (1024 * 1024)) + "MB, but your available storage is only " + Long.toString((long) (freeSpace / (1024 * 1024))) + "MB. Please delete some files, then try again.");
                    }
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                }

                // The dialog's maximum is the size in MB; for example, 52,428,800 bytes gives 50.
                showDownloadDialog((int) (videoSize / (1024 * 1024)));
                // doInBackground runs on a worker thread, while onProgressUpdate, onPostExecute
                // and onCancelled run on the main thread. That is why dialog and window changes
                // are made only in the latter three.
                asyncTask = new AsyncTask<URL, Integer, VideoModel>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected VideoModel doInBackground(URL... params) {
                        try {
                            File outputFile = null;
                            // The target path is worked out again here from the same storage type
                            // and name rule as in onSuccess.
                            switch (storageType) {
                                case SDCARD:
                                    outputFile = StorageHelper.getFile(activity, Define.StorageType.SDCARD, Define.FILE_PREFIX + video.getVideoId() + ".m4v");
                                    break;
                                case INTERNAL_MEMORY:
                                    outputFile = StorageHelper.getFile(activity, Define.StorageType.INTERNAL_MEMORY, Define.FILE_PREFIX + video.getVideoId() + ".m4v");
                                    break;
                                case PUBLIC_EXTERNAL_STORAGE:
                                    outputFile = StorageHelper.getFile(activity, Define.StorageType.PUBLIC_EXTERNAL_STORAGE, Define.FILE_PREFIX + video.getVideoId() + ".mp3");
                                    break;
                            }
                            if (outputFile == null) {
                                return null;
                            }

                            // localUrl is set before any bytes are written. If the copy fails,
                            // deleteVideoFile(video) in onPostExecute can then find and remove the
                            // partial file.
                            video.setLocalUrl(outputFile.getAbsolutePath());

                            int count;

                            InputStream input = null;
                            OutputStream output = null;
                            try {
                                // An 8,192,000-byte buffer; each read returns up to that many
                                // bytes.
                                byte data[] = new byte[8192000];
                                long totalByte = body.contentLength();
                                input = body.byteStream();
                                output = new FileOutputStream(outputFile);
                                long total = 0;

                                // Copies until read returns -1 at end of stream; total counts the
                                // bytes written so far.
                                while ((count = input.read(data)) != -1) {
                                    output.write(data, 0, count);
                                    total += count;
                                    // Progress is in whole megabytes. For example, after 3,145,728
                                    // bytes it publishes 3, which is the same unit as the dialog
                                    // maximum.
                                    publishProgress((int) (total / (1024 * 1024)));
                                    Log.d("ContentValues", "file download: " + total + " of " + totalByte);
                                }

                                output.flush();

                                // The downloaded flag is set only after the whole stream is copied
                                // and flushed.
                                video.setIsDownloaded(true);

                                return video;
                            } catch (IOException e) {
                                e.printStackTrace();
                                return null;
                            } finally {
                                // If a close throws, that IOException replaces the pending return.
                                // The outer catch then returns null even when the copy itself
                                // finished.
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.close();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    protected void onProgressUpdate(final Integer... values) {
                        // values[0] is the megabyte count published by doInBackground.
                        progressDialog.setProgress(values[0]);
                    }

                    @Override
                    protected void onPostExecute(VideoModel model) {
                        // The dialog is hidden on both outcomes, before the result is checked.
                        hideProgressDialog();
                        if (model != null) {
                            saveVideoFile(model);

                            showSuccessMessage("Download completed", 1);

                            EventBusViewModel eventBusViewModel = new ViewModelProvider(activity).get(EventBusViewModel.class);
                            EventBusLiveDataModel eventBusLiveDataModel = new EventBusLiveDataModel();
                            eventBusLiveDataModel.setType(EventBusLiveDataType.downloadedVideo);
                            eventBusLiveDataModel.setData(video);
                            eventBusViewModel.setEventBusValue(eventBusLiveDataModel);

                            // Audio is handed to the media scanner so it gets a MediaStore row.
                            // When the scan completes, that row's ARTIST column is set through the
                            // uri the scanner returns.
                            if (model.getVideoType() == MediaType.audio) {
                                MediaScannerConnection.scanFile(activity, new String[]{model.getLocalUrl()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        try {
                                            ContentValues values = new ContentValues(1);
                                            values.put(MediaStore.Audio.Media.ARTIST, "Treadmill Trails");
                                            ContentResolver contentResolver = activity.getContentResolver();
                                            if (contentResolver != null) {
                                                int count = contentResolver.update(uri, values, null, null);
                                                Log.i("ContentValues", "ContentResolver updated " + count + " rows");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            // On failure, any partial file at localUrl and the stored preference
                            // entry are removed before the alert.
                            deleteVideoFile(video);
                            showAlertWithOK("Download failed. Please check your WiFi service and try again by tapping Restore.");
                        }

                        // The screen-on flag is cleared after either outcome of the task.
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                    @Override
                    protected void onCancelled(VideoModel model) {
                        hideProgressDialog();

                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                        deleteVideoFile(model);
                        super.onCancelled(model);
                    }
                }.execute();
            }

            @Override
            public void onFailure(String errorMessage) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                deleteVideoFile(video);
                Log.i("Treadmill Trails", errorMessage);
                showAlertWithOK("Download failed. Please check your WiFi service and try again by tapping Restore.");
            }
        });
    }


    /**
     * This listener callback and the three after it do nothing here; a subclass that needs the
     * action must override it.
     */
    @Override
    public void onShareButtonClicked(VideoModel video) {

    }

    @Override
    public void onPlayButtonClicked(VideoModel video) {

    }

    @Override
    public void onPreviewButtonClicked(VideoModel video) {

    }

    @Override
    public void onPurchaseButtonClicked(VideoModel video) {

    }

    /**
     * Audio always goes to public external storage. Video goes to internal memory when no SD card
     * is found; otherwise the user is asked which one to use.
     */
    @Override
    public void onDownloadButtonClicked(final VideoModel video) {
        if (video.getVideoType() == MediaType.audio) {
            downloadVideoFile(video, Define.StorageType.PUBLIC_EXTERNAL_STORAGE);
        } else {
            if (!StorageHelper.isExistedSDCard(getContext())) {
                downloadVideoFile(video, Define.StorageType.INTERNAL_MEMORY);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Download trail video here:");
                // Index 0 selects internal memory, and any other index selects the SD card.
                builder.setItems(new CharSequence[]{"On My Device", "SD Card"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                downloadVideoFile(video, Define.StorageType.INTERNAL_MEMORY);
                                break;
                            default:
                                downloadVideoFile(video, Define.StorageType.SDCARD);
                                break;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    @Override
    public void onDeleteButtonClicked(final VideoModel video) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (video.getVideoType() == MediaType.audio) {
            builder.setTitle("This audio will be deleted.");
        } else {
            builder.setTitle("This video will be deleted.");
        }
        // Cancel just closes the dialog; nothing is deleted.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteVideoFile(video);
                // A file that could not be removed is still there, and deleteVideoFile said so.
                if (video.getLocalUrl() != null && new File(video.getLocalUrl()).exists()) return;

                showSuccessMessage("Successfully deleted!", 1);

                // The deletedVideo event is posted after deleteVideoFile returns, once the file
                // is gone.
                EventBusViewModel model = new ViewModelProvider(getActivity()).get(EventBusViewModel.class);
                EventBusLiveDataModel eventBusLiveDataModel = new EventBusLiveDataModel();
                eventBusLiveDataModel.setType(EventBusLiveDataType.deletedVideo);
                eventBusLiveDataModel.setData(video);
                model.setEventBusValue(eventBusLiveDataModel);
            }
        });
        // Not cancelable, so Back or an outside tap does nothing; the user must press CANCEL or
        // DELETE.
        builder.setCancelable(false);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Persists the model, then replaces the entry with the same id in Shared.videos, so lists
     * built from it see the new local path and downloaded flag.
     */
    public void saveVideoFile(VideoModel video) {
        PreferenceHelper.saveVideo(getContext(), video);

        int index = 0;
        for (VideoModel item : Shared.videos) {
            if (item.getVideoId().equals(video.getVideoId())) {
                break;
            }
            index++;
        }
        // When no id matches, index ends equal to the list size (for example, 3 items and no match
        // gives 3), so nothing is replaced.
        if (Shared.videos.size() > index) {
            Shared.videos.set(index, video);
        }
    }

    /**
     * Removes the media for one id in two passes, legacy V1 record first and then the current
     * record, and finally marks every matching Shared.videos entry as not downloaded.
     */
    public void deleteVideoFile(VideoModel video) {
        // -----------------------------
        // remove old format(V1)
        // -----------------------------
        if (video == null) {
            return;
        }
        // The legacy record is looked up by id and may have a different local path than the
        // current model.
        Video videoV1 = PreferenceHelper.getVideoV1(getContext(), video.getVideoId());
        if (videoV1 != null) {
            if (videoV1.getMediaType() == MediaType.audio) {
                try {
                    ContentResolver contentResolver = getContext().getContentResolver();
                    // For audio, the MediaStore row is found from the file path and deleted.
                    // Exceptions are swallowed so the file delete below is still attempted.
                    Uri uri = StorageHelper.getAudioContentUri(getContext(), videoV1.getLocalUrl());
                    if (contentResolver != null && uri != null) {
                        int count = contentResolver.delete(uri, null, null);
                        Log.i("ContentValues", "ContentResolver deleted " + count + " files");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (videoV1.getLocalUrl() != null) {
                File file = new File(videoV1.getLocalUrl());
                if (file.exists()) {
                    boolean deleted = file.delete();
                    // A failed delete shows an error and returns. The legacy preference entry, the
                    // current-format file and the Shared.videos flags are then all left unchanged.
                    if (!deleted) {
                        showErrorMessage("Failed to delete", 1);
                        return;
                    }
                }
            }

            // The legacy entry is removed only when its file is gone or was never there.
            PreferenceHelper.deleteVideoV1(getContext(), videoV1);
        }

        // -----------------------------
        // current format
        // -----------------------------
        if (video.getVideoType() == MediaType.audio) {
            try {
                ContentResolver contentResolver = getContext().getContentResolver();
                Uri uri = StorageHelper.getAudioContentUri(getContext(), video.getLocalUrl());
                if (contentResolver != null && uri != null) {
                    int count = contentResolver.delete(uri, null, null);
                    Log.i("ContentValues", "ContentResolver deleted " + count + " files");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A file that is already missing counts as deleted and does not stop the preference
        // removal.
        if (video.getLocalUrl() != null) {
            File file = new File(video.getLocalUrl());
            if (file.exists()) {
                boolean deleted = file.delete();
                if (!deleted) {
                    showErrorMessage("Failed to delete", 1);
                    return;
                }
            }
        }

        PreferenceHelper.deleteVideo(getContext(), video.getVideoId());

        // Every entry with this id is reset, not just the first, and localUrl becomes an empty
        // string rather than null.
        for (VideoModel item : Shared.videos) {
            if (video.getVideoId().equals(item.getVideoId())) {
                item.setIsDownloaded(false);
                item.setLocalUrl("");
            }
        }
    }
}

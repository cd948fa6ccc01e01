package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKAttachments;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.model.VKWallPostResult;
import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Stand-in for the VK SDK's share dialog, a support DialogFragment shown with
 * show(FragmentManager, tag). It shows the text; on "Send" it uploads the images, posts the
 * text, the link and the images on the signed-in user's wall and tells the listener the post's
 * id; "Cancel", or a failed post, tells the listener the share was cancelled.
 */
public class VKShareDialog extends DialogFragment {

    /** Gets the outcome of a share. */
    public interface VKShareDialogListener {
        /** The post was made. */
        void onVkShareComplete(int postId);

        /** The share was cancelled. */
        void onVkShareCancel();
    }

    private CharSequence text;
    private VKUploadImage[] images = new VKUploadImage[0];
    private String linkTitle;
    private String link;
    private VKShareDialogListener listener;

    /** Set the text. */
    public VKShareDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Set the images to upload and attach. */
    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    /** Set the link and its title. */
    public VKShareDialog setAttachmentLink(String linkTitle, String link) {
        this.linkTitle = linkTitle;
        this.link = link;
        return this;
    }

    /** Set the listener of the outcome. */
    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(text)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onVkShareCancel();
                    }
                })
                .create();
    }

    private void send() {
        final VKAttachments attachments = new VKAttachments();
        for (VKUploadImage image : images) {
            VKApi.uploadWallPhotoRequest(image, 0L, 0).executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    attachments.addAll((VKPhotoArray) response.parsedModel);
                }

                @Override
                public void onError(VKError error) {
                }
            });
        }
        String message = link == null ? String.valueOf(text) : text + "\n" + linkTitle + ": " + link;
        VKRequest post = VKApi.wall().post(VKParameters.from("message", message, "attachments", attachments));
        post.setModelClass(VKWallPostResult.class);
        post.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                listener.onVkShareComplete(((VKWallPostResult) response.parsedModel).post_id);
            }

            @Override
            public void onError(VKError error) {
                listener.onVkShareCancel();
            }
        });
    }
}

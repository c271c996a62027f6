/*
 * Shows a list of audio file names in a RecyclerView, one card per name, with a play and a delete
 * button on each row. Both buttons rebuild the file's location from the external storage root, the
 * PTAlarms folder and the row's name, then turn it into a content URI through the FileProvider
 * authority formed from the package name plus ".provider". Play hands that URI to whichever app
 * views audio. Delete first asks for confirmation, then removes the entry through the content
 * resolver and asks the hosting AudioActivity to reload the list.
 */
package net.talrolor.panic.button.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import net.talrolor.panic.button.R;
import net.talrolor.panic.button.activities.AudioActivity;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.MyViewHolder> {

    private String TAG = AudioAdapter.class.getSimpleName();
    /**
     * Holds bare file names, not paths; each is shown as-is and also appended to the PTAlarms
     * folder path, so every entry must name a file inside that folder.
     */
    public List<String> audioList;
    private Context context;
    /**
     * Shared by all rows and overwritten on each click, so it holds the path of the row clicked
     * last; the delete dialog's Yes handler reads it later, when the user answers.
     */
    private String path;
    public AudioAdapter(Context context, List<String> audioList) {
        this.context = context;
        this.audioList = audioList;
    }

    /**
     * Replaces only the list reference; the caller must notify the adapter afterwards for the
     * RecyclerView to show the new rows and count.
     */
    public void setter(List<String> audioList)
    {
        this.audioList = audioList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvAudio;
        CardView cardViewPlay, cardViewDelete;

        public MyViewHolder(View view) {
            super(view);
            cardViewPlay = view.findViewById(R.id.cv_play);
            cardViewDelete = view.findViewById(R.id.cv_delete);
            tvAudio = view.findViewById(R.id.tv_audio);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_audio_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvAudio.setText(audioList.get(position));
        holder.cardViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound; the path is rebuilt on every
                // click rather than stored per row.
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PTAlarms/" + audioList.get(position);
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                File file = new File(path);
                // getUriForFile throws IllegalArgumentException if the file does not lie under a
                // path that the provider's configuration exposes.
                Uri uriSoundFile = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                intent.setDataAndType(uriSoundFile, "audio/*");
                // The receiving app gets read access to this content URI only through this flag.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // startActivity throws ActivityNotFoundException when no installed app handles
                // viewing audio.
                context.startActivity(intent);
            }
        });

        holder.cardViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContentResolver contentResolver = context.getContentResolver();
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PTAlarms/" + audioList.get(position);
                final File file = new File(path);
                final Uri uriSoundFile = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

                // the file is only deleted once the user confirms
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Do you really want to delete audio?");
                // Back presses and outside taps cannot close the dialog, so only Yes or Cancel
                // ends it.
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // If the file is already gone nothing is deleted, but the list is
                                // still reloaded.
                                if (file.exists()) {
                                    // The delete call gets the FileProvider URI plus a selection
                                    // that matches the media DATA column against the full path.
                                    contentResolver.delete(uriSoundFile, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                                }
                                ((AudioActivity) context).updateAudioAdapter();
                                dialog.dismiss();
                            }
                        });

                builder.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            } //onClick
        }); //setOnClickListener
    } //onBindViewHolder

    @Override
    public int getItemCount() {
        return audioList.size();
    }
}

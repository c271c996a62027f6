/*
 * Lists the recordings kept under the PTAlarms folder on external storage in a RecyclerView, one
 * row per file name. On creation, setUpRecyclerView walks the folder with GetFiles and installs an
 * AudioAdapter. updateAudioAdapter repeats the walk and passes the new name list to that same
 * adapter, so it relies on setUpRecyclerView having run first. GetFiles shows a toast and finishes
 * the activity when the whole walk finds nothing.
 */
package net.talrolor.panic.button.activities;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import net.talrolor.panic.button.R;
import net.talrolor.panic.button.adapter.AudioAdapter;

public class AudioActivity extends AppCompatActivity {
    private ImageView imgViewBack;
    private TextView tvPlayDelete, tvEdit;
    private RecyclerView recyclerviewAudio;
    private AudioAdapter audioAdapter;
    private CardView cardViewPlayDelete;
    /**
     * Holds bare file names, not paths. Each walk builds a new list rather than clearing this one.
     */
    private ArrayList<String> audioList;
    /**
     * Root of the walk. GetFiles compares each directory against it to tell the top-level call
     * apart from the recursive ones.
     */
    private File filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        initializeUi();
        setUpRecyclerView();
        imgViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setUpRecyclerView() {
        audioList = new ArrayList<>();

        filePath = new File(
                Environment.getExternalStorageDirectory() + "/PTAlarms/");

        ArrayList<File> al = GetFiles(filePath);
        if (al!=null && al.size()>= 0) {
            for (int i = 0; i < al.size(); i++) {
                audioList.add(al.get(i).getName());
            }
            // The adapter is built even when the walk found nothing; in that case the activity is
            // already finishing.
            audioAdapter = new AudioAdapter(this, audioList);
            recyclerviewAudio.setLayoutManager(new LinearLayoutManager(this));
            recyclerviewAudio.setAdapter(audioAdapter);
        }
    }

    public void updateAudioAdapter(){

        audioList = new ArrayList<>();

        filePath = new File(
                Environment.getExternalStorageDirectory() + "/PTAlarms/");

        ArrayList<File> al = GetFiles(filePath);
        if (al!=null && al.size()>= 0) {
            for (int i = 0; i < al.size(); i++) {
                audioList.add(al.get(i).getName());
            }

            // The cast and the setter call assume that setUpRecyclerView has already installed an
            // AudioAdapter on this RecyclerView.
            AudioAdapter adapter = ((AudioAdapter)recyclerviewAudio.getAdapter());
            adapter.setter(audioList);
            recyclerviewAudio.getAdapter().notifyDataSetChanged();
        }
    }

    private void initializeUi() {
        recyclerviewAudio = findViewById(R.id.recycler_audio);
        tvEdit = findViewById(R.id.tv_edit);
        imgViewBack = findViewById(R.id.imageview_back);
    }


    /**
     * Recurses into every non-hidden subdirectory and keeps files whose name ends in audio.3gpp. A
     * hidden directory goes to the name check instead of being walked. For example,
     * PTAlarms/a/1_audio.3gpp is kept and PTAlarms/a/1.mp3 is not. The order is whatever listFiles
     * returns, which is not sorted.
     */
    private ArrayList<File> GetFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        // listFiles returns null when the folder is missing or unreadable, so that case gives an
        // empty list, just as an empty folder does.
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    inFiles.addAll(GetFiles(file));
                } else {
                    if (file.getName().endsWith("audio.3gpp")) {
                        inFiles.add(file);
                    }
                }
            }
        }
        if (inFiles.isEmpty() && parentDir.equals(filePath)) {
            // When the whole walk of PTAlarms finds no recording, the toast shows and the activity
            // finishes. An empty subfolder met during the recursion does not. The empty list is
            // still returned.
            Toast.makeText(this, "No audio file available !", Toast.LENGTH_SHORT).show();
            finish();
        }
        return inFiles;
    }
}

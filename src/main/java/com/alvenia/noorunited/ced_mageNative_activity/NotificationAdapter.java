/*
 * Shows notification items in a RecyclerView, one note_item row per item, filling title, message,
 * id and image from each NotificationItem. The list is replaced as a whole through setNotes. A row
 * tap is passed to the registered onitemclicklistener with the item at that row's current
 * position.
 */
package com.alvenia.noorunited.ced_mageNative_activity;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenia.noorunited.R;
import com.alvenia.noorunited.magenative_notificationactivities.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NoteHolder> {
    /**
     * Starts empty so getItemCount returns zero before setNotes is called.
     */
    private List<NotificationItem> notes = new ArrayList<>();
    private onitemclicklistener listener;

    @NonNull
    @Override
    public NoteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item, parent, false);
        return new NoteHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteHolder holder, int position) {
        NotificationItem currentNote = notes.get(position);
        holder.textViewTitle.setText(currentNote.getTitle());
        holder.textViewmesg.setText(currentNote.getMesg());
        // The numeric id is turned into a String first, because passing an int to setText would be
        // treated as a string resource id.
        holder.textViewid.setText(String.valueOf(currentNote.getId()));
        holder.imageView.setImageURI(Uri.parse(currentNote.getImageUri()));


    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public void setNotes(List<NotificationItem> notes){
        // The caller's list is kept as given, so later changes to it show only after another
        // notify call. notifyDataSetChanged rebinds every row.
        this.notes = notes;
        notifyDataSetChanged();
    }

    /**
     * Returns the item at an adapter position. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public NotificationItem getNoteAt(int position){
        return notes.get(position);
    }

    class NoteHolder extends RecyclerView.ViewHolder{
        private TextView textViewTitle;
        private TextView textViewmesg;
        private TextView textViewid;
        private ImageView imageView;


        public NoteHolder(@NonNull View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.text_view_title);
            textViewid = itemView.findViewById(R.id.text_view_id);
            textViewmesg = itemView.findViewById(R.id.text_view_mesg);
            imageView = itemView.findViewById(R.id.image);
            // The click listener is set once per holder and reads the position at click time, so a
            // recycled row reports its current item. Clicks at NO_POSITION, which occurs while a
            // row is removed or the data is changing, are ignored. Clicks before a listener is set
            // are ignored too.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(notes.get(position));
                    }
                }
            });
        }
    }

    public interface onitemclicklistener{
        void onItemClick(NotificationItem note);
    }

    public void setOnItemClickListener(onitemclicklistener listener) {
        this.listener = listener;
    }
}

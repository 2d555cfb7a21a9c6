/*
 * Backs a list of bundled raw-resource ringtones. Each row shows a name and duration; tapping the
 * icon plays or stops that tone in one shared looping MediaPlayer, and tapping the row's third
 * area opens a dialog to use it as ringtone, notification, alarm or a contact's tone. The chosen
 * item waits in pendingItem while the dialog and, for contacts, the system contact picker are
 * open, and the hosting Activity must forward its result to onActivityResult so request code 100
 * can finish the contact path. copyAndSet copies the resource to external storage once, then
 * setAsDefault registers the file in MediaStore and assigns it. The items' playing flags decide
 * how each row is drawn.
 */
package photo.corner.newringtone2019.com.AppContent;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import photo.corner.newringtone2019.com.R;

import config.AppConfig;

public class RingtoneAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor's list, so the adapter and its caller share one list object.
     */
    List<RingtoneItem> items = new ArrayList<RingtoneItem>();
    /**
     * Scratch reference shared by getView and the icon click handler; it holds whichever item was
     * bound or clicked last.
     */
    RingtoneItem selected;
    int position;
    private Animation rotateAnim;
    Context context;

    /**
     * Starting a new tone first releases any previous one, so at most one tone plays through this
     * adapter.
     */
    MediaPlayer player;

    /**
     * Read by every dialog option and by onActivityResult, so it must be set before showSetDialog
     * runs.
     */
    private RingtoneItem pendingItem;

    private int pickState  = 1;

    /**
     * Looks the file up in MediaStore by its absolute path: a found row is updated with the flags
     * and its id appended to the content URI, otherwise a new row is inserted. That URI then
     * becomes the system default for type, or for type 100 the picked contact's custom ringtone.
     * fileName must be at least four characters, since its last four, the extension, are cut off
     * for the messages.
     */
    private void setAsDefault(String path, int type, String contactsid, String displayNameContact, String fileName){

        File ringtoneFile = new File(path);
        ContentValues values = new ContentValues();
        String message = null;
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringtoneFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // Type 100 matches none of the RingtoneManager types, so it falls to the last branch: the
        // row is flagged as a ringtone and message stays null, as the contact branch builds its
        // own text.
        if (type == RingtoneManager.TYPE_ALARM) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            message = fileName.substring(0, fileName.length() - 4) + " is set as your default Alarm";
        } else if (type == RingtoneManager.TYPE_RINGTONE) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            message = fileName.substring(0, fileName.length() - 4) + " is set as your default Ringtone";
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            message = fileName.substring(0, fileName.length() - 4) + " is set as your default Notification";
        } else {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }
        Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
        if (context.getContentResolver() != null) {
            try {
                // Matching on the path means a file copied once and reused is found again instead
                // of being inserted twice.
                Cursor cursor = context.getContentResolver().query(mediaUri, null, "_data=?", new String[]{ringtoneFile.getAbsolutePath()}, null);
                Uri newUri = null;
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String id = cursor.getString(0);
                        try {
                            // A failed update is ignored; the existing row's URI is still used
                            // below.
                            context.getContentResolver().update(mediaUri, values, "_data=?", new String[]{ringtoneFile.getAbsolutePath()});
                        } catch (Exception e) {
                        }
                        // Example: id "42" on the external audio URI gives that URI ending in /42,
                        // pointing at the existing row.
                        newUri = ContentUris.withAppendedId(mediaUri, Long.valueOf(id));
                    } else {
                        newUri = context.getContentResolver().insert(mediaUri, values);
                    }
                    cursor.close();
                }
                // With no URI, as when the cursor was null or the insert returned null, nothing is
                // assigned and no message appears.
                if (newUri == null) {
                    return;
                }
                // type 100 assigns the ringtone to the picked contact
                if (type==100){

                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
                    // Without permission to write contacts this throws, and the outer catch says so.
                    context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = " + contactsid , null);
                    Toast.makeText(context, "successful assinged ringtone " + pendingItem.getName().substring(0, pendingItem.getName().length() - 4) + " to " + displayNameContact, Toast.LENGTH_SHORT).show();

                }else {
                    // This throws without permission to write system settings, and the outer catch
                    // then says the tone could not be set.
                    RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(context, fileName.substring(0, fileName.length() - 4) + " could not be set", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Stops playback and clears every playing flag before showing the full-screen dialog. The
     * ringtone, notification and alarm options call copyAndSet for pendingItem with the matching
     * RingtoneManager type, while the contact option only starts the picker and leaves the rest to
     * onActivityResult.
     */
    private void showSetDialog(){

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPlaying(false);
            notifyDataSetChanged();
        }


        final Dialog setDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setDialog.setCancelable(true);
        // Back dismisses the dialog but touches outside it do not; the close icon dismisses it
        // explicitly.
        setDialog.setCanceledOnTouchOutside(false);
        setDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setDialog.setContentView(R.layout.set_ringtone_layout);

        ImageView iv_dialog_close = setDialog.findViewById(R.id.iv_dialog_close);


        iv_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDialog.dismiss();
            }
        });


        ImageView ringtoneOption = setDialog.findViewById(R.id.ring_info_phone);
        ImageView notificationOption = setDialog.findViewById(R.id.ring_info_notifill);
        ImageView alarmOption = setDialog.findViewById(R.id.ring_info_alerm);
        ImageView contactOption = setDialog.findViewById(R.id.ring_info_contact);

        ringtoneOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyAndSet(pendingItem.getName(), RingtoneManager.TYPE_RINGTONE, null,null);
            }
        });
        notificationOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyAndSet(pendingItem.getName(), RingtoneManager.TYPE_NOTIFICATION, null,null);
            }
        });

        alarmOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyAndSet(pendingItem.getName(), RingtoneManager.TYPE_ALARM, null,null);
            }
        });
        contactOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                ((Activity) context).startActivityForResult(contactPickerIntent, 100);
            }
        });


        setDialog.show();
    }


    /**
     * Also clears the items' playing flags, so that no row shows as playing once the player is gone.
     */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPlaying(false);
        }
        notifyDataSetChanged();

    }

    /**
     * Acts only on request code 100 with non-null data and a contact URI. The first row's display
     * name and _ID, in projection order, go with type 100 to copyAndSet for pendingItem; a failed
     * query leaves cursor null and nothing happens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MyAdapter", "onActivityResult");
        if (requestCode == 100 && data != null) {
            Uri contactdata = data.getData();
            String[] projection = {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID};
            if (contactdata != null && context.getContentResolver() != null) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(contactdata, projection, null, null, null);
                } catch (Exception e) {
                }
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();


                    String displayNameContact = cursor.getString(0); //receve a contacts name;
                    String contactsid = cursor.getString(1);


                    copyAndSet(pendingItem.getName(), 100, contactsid, displayNameContact);


                }
                if (cursor != null)
                    cursor.close();
            }
        }
    }




    /**
     * Copies pendingItem's raw resource into system/picx under external storage, only if no file
     * of that name exists yet, then hands the path to setAsDefault. The file is named from
     * pendingItem, while name is used for messages; every caller here passes pendingItem's name
     * for both. An existing file is reused without checking its contents.
     */
    void copyAndSet(String name,int defaultPickerType, String contactsid, String displayNameContact) {

        // filePath already ends in a slash, so the paths below contain a double slash, which File
        // collapses into one.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/system/";
        File file1 = new File(filePath);
        if (!file1.exists())
            file1.mkdirs();

        File file11 = new File(filePath + "/picx");

        if (!file11.exists())
            file11.mkdirs();


        File file = new File(filePath + "/picx", pendingItem.getName());
        if (!file.exists()) {

            try (InputStream in = context.getResources().openRawResource(pendingItem.getResId());
                 FileOutputStream out = new FileOutputStream(file)) {

                byte[] buff = new byte[1024];
                int read = 0;

                // read returns -1 at end of stream and never 0 for a non-empty buffer, so a count
                // above zero means more data.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
                out.flush();

            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy would be reused as it is, and a missing one set as the tone.
                file.delete();
                Toast.makeText(context, name.substring(0, name.length() - 4) + " could not be set", Toast.LENGTH_SHORT).show();
                return;
            }

        }

        // Reached both after a fresh copy and when the file was already present.
        setAsDefault(file.getAbsolutePath(), defaultPickerType, contactsid, displayNameContact, name);


    }





    /**
     * Keeps the given list as items; changes made to it later show up after notifyDataSetChanged.
     */
    public RingtoneAdapter(Context context, List<RingtoneItem> list) {
        super();

        this.context=context;
        items = list;
    }

    public void refreshItems(List<RingtoneItem> list) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView through the holder kept in its tag, then binds the name with its last
     * four characters cut, the duration, and a play or pause look from the item's playing flag.
     * Listeners are attached again on every bind so they capture this call's pos, not that of a
     * row the view showed earlier.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        position = pos;
        RingtoneViewHolder holder;

        if (convertView == null) {
            holder = new RingtoneViewHolder();


            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ring_tab1_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.myring_list_name);
            holder.durationView = (TextView) convertView.findViewById(R.id.myring_list_time);
            holder.iconView = (ImageView) convertView.findViewById(R.id.myring_list_icon);
            holder.equalizerView = (EqualizerView) convertView.findViewById(R.id.equalizer_view);
            holder.layoutOne = (LinearLayout) convertView.findViewById(R.id.ll1);
            holder.layoutTwo = (RelativeLayout) convertView.findViewById(R.id.llMain);
            holder.layoutThree = (LinearLayout) convertView.findViewById(R.id.ll3);

            // Loaded once per newly inflated row into a single field shared by all rows.
            rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);


            convertView.setTag(holder);
        } else {
            holder = (RingtoneViewHolder) convertView.getTag();
        }


        selected = items.get(pos);

        holder.nameView.setText(selected.getName().substring(0, selected.getName().length() - 4));

        holder.nameView.setTypeface(AppConfig.getTypeface(parent.getContext()));
        holder.durationView.setText("Duration : " + selected.getDuration());


        // Only the playing row gets the pause background and animated equalizer bars.
        if (selected.isPlaying()) {
            holder.layoutTwo.setBackgroundResource(R.drawable.pause);

            holder.equalizerView.setVisibility(View.VISIBLE);
            holder.equalizerView.animateBars();
        } else {
            try {
                holder.layoutTwo.setBackgroundResource(R.drawable.play);

                holder.equalizerView.setVisibility(View.GONE);
                holder.equalizerView.stopBars();
            } catch (Exception e) {
            }
        }


        // Toggles playback for this row. A playing row's player is released; otherwise any other
        // player is released and a new looping one starts on this row's resource.
        holder.iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selected = items.get(pos);
                if (selected != null) {
                    if (selected.isPlaying()) {
                        player.stop();
                        player.release();
                        player = null;
                        items.get(pos).setPlaying(false);
                        System.out.println("1" + selected.isPlaying());
                    } else {
                        if (player != null) {
                            player.stop();
                            player.release();
                            player = null;
                        }
                        player = MediaPlayer.create(context, selected.getResId());
                        player.setLooping(true);
                        player.start();
                        items.get(pos).setPlaying(true);

                    }

                }
                // Afterwards all flags are cleared and only this row is marked again, and only if
                // the player is really playing; after a stop no row is marked, so at most one row
                // ever shows as playing.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setPlaying(false);
                }
                if (player != null && player.isPlaying())
                    items.get(pos).setPlaying(true);
                notifyDataSetChanged();
                pickState = 100;
            }
        });

        // Stores the row's item first, since every dialog option and the contact result read
        // pendingItem.
        holder.layoutThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingItem = items.get(pos);
                showSetDialog();
            }
        });



        return convertView;
    }
}

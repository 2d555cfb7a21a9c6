/*
 * Caches one list row's views, found once when the row is inflated and kept in its tag so getView
 * can rebind without looking them up.
 */
package photo.corner.newringtone2019.com.AppContent;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

class RingtoneViewHolder {

    TextView nameView, durationView;
    ImageView iconView;

    EqualizerView equalizerView;

    LinearLayout layoutOne, layoutThree;
    RelativeLayout layoutTwo;
}

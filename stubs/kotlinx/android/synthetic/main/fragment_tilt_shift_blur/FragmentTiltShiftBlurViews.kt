// Stand-in for the Kotlin Android Extensions views of layout fragment_tilt_shift_blur (that
// compiler plugin cannot run in this build): each view the tilt-shift fragment names, looked up
// in the fragment's view by the id of the same name.
package kotlinx.android.synthetic.main.fragment_tilt_shift_blur

import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R

val Fragment.image_result_tiltshift: RelativeLayout get() = requireView().findViewById(R.id.image_result_tiltshift)
val Fragment.rcv_style_tiltShift: RecyclerView get() = requireView().findViewById(R.id.rcv_style_tiltShift)
val Fragment.tv_done: TextView get() = requireView().findViewById(R.id.tv_done)
val Fragment.tv_cancel_out: TextView get() = requireView().findViewById(R.id.tv_cancel_out)
val Fragment.tv_status_feature_ts: TextView get() = requireView().findViewById(R.id.tv_status_feature_ts)
val Fragment.sb_tiltsift: SeekBar get() = requireView().findViewById(R.id.sb_tiltsift)
val Fragment.tab_mode: TabLayout get() = requireView().findViewById(R.id.tab_mode)
val Fragment.bottom_nav_tiltShift: BottomNavigationView get() = requireView().findViewById(R.id.bottom_nav_tiltShift)
val Fragment.layout_with_progress: View get() = requireView().findViewById(R.id.layout_with_progress)
val Fragment.layout_color_tiltshift: View get() = requireView().findViewById(R.id.layout_color_tiltshift)
val Fragment.layout_custom_feature: View get() = requireView().findViewById(R.id.layout_custom_feature)
val Fragment.layout_style: View get() = requireView().findViewById(R.id.layout_style)
val Fragment.layout_tiltshift_blur: View get() = requireView().findViewById(R.id.layout_tiltshift_blur)

// Stand-in for the visualizer renderer (net.fenvaro.tool.visualizer.VisualizerActivity): draws no
// visualisation; it shows the audio session id it was given and closes on Back.
package net.fenvaro.tool.visualizer;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class VisualizerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("Audio session " + getIntent().getIntExtra("AUDIOSESSION_ID", 0));
		setContentView(text);
	}
}

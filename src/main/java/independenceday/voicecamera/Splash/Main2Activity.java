/*
 * Start screen and launcher: it inflates its layout, and its start button launches MainActivity on
 * top of it. It keeps no state of its own.
 */
package independenceday.voicecamera.Splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import independenceday.voicecamera.MainActivity;
import independenceday.voicecamera.R;

/**
 * Start screen and launcher; its one button opens the camera screen.
 */
public class Main2Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        Button startButton = (Button) findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Main2Activity.this is needed here, because a plain this would be the listener.
                startActivity(new Intent(Main2Activity.this, MainActivity.class));
            }
        });
    }
}

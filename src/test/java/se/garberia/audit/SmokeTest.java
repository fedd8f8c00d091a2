package se.garberia.audit;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import se.garberia.audit.activities.ActivityLogin_;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        ActivityLogin_ a = Robolectric.buildActivity(ActivityLogin_.class).setup().get();
        assertEquals("Logga in", ((TextView) a.findViewById(R.id.login_button)).getText().toString());
    }
}

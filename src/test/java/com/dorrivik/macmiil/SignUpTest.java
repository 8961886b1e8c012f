/*
 * Robolectric tests of sign-up from OnBourding through AddName. OnBourding checks the phone
 * number, signs the rider in and passes the number to AddName in the "number" extra. AddName
 * checks the name and gender, then writes the riders document under the user's uid, saves name,
 * phone and gender in Utility and opens MainAct. Back on AddName asks first, then signs out and
 * returns to OnBourding.
 */
package com.dorrivik.macmiil;

import static com.dorrivik.macmiil.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dorrivik.macmiil.utils.Utility;
import com.dorrivik.macmiil.views.AddName;
import com.dorrivik.macmiil.views.OnBourding;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Test
    public void phoneNumberThenNameAndGenderCreateTheRiderAndOpenMainAct() {
        // signIn() sets up the host for the test, and signing out at once lets the flow start with
        // no current user.
        TestSupport.signIn();
        FirebaseAuth.getInstance().signOut();
        OnBourding start = Robolectric.buildActivity(OnBourding.class).setup().get();
        // An empty phone number gives an error on the input and signs no one in.
        start.findViewById(R.id.btn_continue).performClick();
        assertNotNull(((TextInputLayout) start.findViewById(R.id.phone_input)).getError());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        ((TextView) start.findViewById(R.id.phone_text)).setText("612345678");
        // A valid number signs in and starts AddName with the number in the "number" extra.
        start.findViewById(R.id.btn_continue).performClick();
        idle();
        Intent toAddName = shadowOf(start).getNextStartedActivity();
        assertEquals(AddName.class.getName(), toAddName.getComponent().getClassName());
        assertEquals("612345678", toAddName.getStringExtra("number"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // The token is stored before AddName opens, since the rider document must carry it.
        Utility.setToken(start, "token-1");
        AddName addName = Robolectric.buildActivity(AddName.class, toAddName).setup().get();
        TextInputLayout nameInput = addName.findViewById(R.id.name_input);
        TextInputLayout genderInput = addName.findViewById(R.id.gender_input);
        ((TextView) addName.findViewById(R.id.name_text)).setText("Ali 2");
        addName.findViewById(R.id.btn_add_finish).performClick();
        assertEquals(addName.getString(R.string.name_error_text_), nameInput.getError());

        ((TextView) addName.findViewById(R.id.name_text)).setText("Ali Nur");
        // A valid name clears its error; with no gender chosen yet, the gender input shows
        // dooro_jinsi.
        addName.findViewById(R.id.btn_add_finish).performClick();
        assertNull(nameInput.getError());
        assertEquals(addName.getString(R.string.dooro_jinsi), genderInput.getError());

        // Entry 1 of the gender list is the one the test expects to save as "Dumar".
        TestSupport.pick(addName.findViewById(R.id.gender_auto), 1);
        addName.findViewById(R.id.btn_add_finish).performClick();
        idle();
        Map<String, Object> rider = TestSupport.doc("riders/" + uid);
        assertEquals("Ali Nur", rider.get("name"));
        assertEquals("612345678", rider.get("phone"));
        assertEquals("Dumar", rider.get("gender"));
        assertEquals("token-1", rider.get("token"));
        // A new rider starts with 0 referals, read back as the long 0L; dateCreated must be a
        // Firestore Timestamp.
        assertEquals(0L, rider.get("referals"));
        assertTrue(rider.get("dateCreated") instanceof Timestamp);
        assertEquals("Ali Nur", Utility.getName(addName));
        assertEquals("612345678", Utility.getPhone(addName));
        assertEquals("Dumar", Utility.getGender(addName));
        // On success AddName opens MainAct and finishes, so back cannot return to sign-up.
        assertEquals(MainAct.class.getName(), shadowOf(addName).getNextStartedActivity().getComponent().getClassName());
        assertTrue(addName.isFinishing());
    }

    @Test
    public void backOnAddNameAsksBeforeSigningOut() {
        TestSupport.signIn();
        AddName addName = Robolectric.buildActivity(AddName.class,
                new Intent().putExtra("number", "615000000")).setup().get();

        // Back shows a confirmation dialog instead of leaving. Cancel keeps the user signed in and
        // AddName open.
        addName.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_pop_cancel).performClick();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(!addName.isFinishing());

        addName.onBackPressed();
        // Confirming signs out, returns to OnBourding and finishes AddName.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_waa_hubaa).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(OnBourding.class.getName(), shadowOf(addName).getNextStartedActivity().getComponent().getClassName());
        assertTrue(addName.isFinishing());
    }
}

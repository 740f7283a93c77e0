/*
 * Opens the ticket list fragment in the container activity against the SupportTestAccess backend,
 * taps create and waits until the form layout holds six children. It then checks each child in
 * order for its view class and settings: subject, a multi-line text, email, select, picture picker
 * and a hidden field. Finally it checks that the factory gives null for a form item of the unknown
 * type "rating".
 */
package com.syvitia.crm.module.ticket.dynamicform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;

import com.syvitia.crm.R;
import com.syvitia.crm.SupportTestAccess;
import com.syvitia.crm.model.ticket.bean.FormItem;
import com.syvitia.crm.module.IGGContainerActivity;
import com.syvitia.crm.module.ticket.fragment.TicketQuestionListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The create button of the ticket list opens the server's ticket form, one view per field type. */
@RunWith(RobolectricTestRunner.class)
public class SupportDynamicFormTest {

    @Test
    public void ticketFormGivesOneViewPerFieldTypeAndNullForAnUnknownType() throws Exception {
        SupportTestAccess.start();
        IGGContainerActivity activity = SupportTestAccess.open(TicketQuestionListFragment.class, new Bundle()).get();
        activity.findViewById(R.id.ib_create).performClick();
        // Waits for both the layout and its six children, because the form is filled in only after
        // the server's answer arrives.
        SupportTestAccess.waitFor("form", () -> activity.findViewById(R.id.crm_ll_form) != null
                && ((LinearLayout) activity.findViewById(R.id.crm_ll_form)).getChildCount() == 6);
        LinearLayout form = activity.findViewById(R.id.crm_ll_form);

        DynamicFormText subject = (DynamicFormText) form.getChildAt(0);
        assertEquals(1, subject.getId());
        assertEquals("Subject *", subject.getTitle().toString());
        assertEquals("What happened?", subject.getEditText().getHint().toString());
        assertTrue(subject.isSingleLine());
        assertTrue(!((DynamicFormText) form.getChildAt(1)).isSingleLine());
        DynamicFormText email = (DynamicFormText) form.getChildAt(2);
        // The mask keeps only the variation bits: TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_EMAIL_ADDRESS is 0x21, and 0x21 & 0xff0 gives 0x20.
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, email.getEditText().getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals(Arrays.asList("S1", "S2"), ((DynamicFormSelectView) form.getChildAt(3)).getResults());
        assertTrue(form.getChildAt(4) instanceof DynamicFormPicturePicker);
        DynamicFormText hidden = (DynamicFormText) form.getChildAt(5);
        // The hidden field is GONE but still carries a result, the game id.
        assertEquals(View.GONE, hidden.getVisibility());
        assertEquals(SupportTestAccess.GAME_ID, hidden.getResult());

        // The item is built here, not taken from the server, so this checks only the factory's
        // handling of an unknown type.
        assertNull(DynamicFormFactory.getInstance().createView(activity, new FormItem("7", "rating", "Stars", "", null, null)));
    }
}

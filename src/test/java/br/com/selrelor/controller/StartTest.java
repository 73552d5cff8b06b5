package br.com.selrelor.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import br.com.selrelor.controller.activity.DcrListActivity;
import br.com.selrelor.controller.activity.LoginActivity;
import br.com.selrelor.model.User;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void loginSyncsAndLandsOnTheDcrList() {
        DcrListActivity list = login();

        assertEquals(EMAIL, User.getLoggedUser().getEmail());
        assertFalse(list.isFinishing());
    }
}

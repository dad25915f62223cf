/*
 * Boots a minimal Spring app with jeelib and authority in TOKEN mode for URLs under "/api/",
 * holding only the example NoteController and ExampleAuthorityEntrance. Through MockMvc it asks
 * for "/api/token" once with an accepted token and once with a refused one, and compares the
 * error_code in the JSON answers.
 */
package com.jaltatia.ignite.example;

import com.jaltatia.ignite.example.controller.NoteController;
import com.jaltatia.ignite.jeelib.EnableJeelib;
import com.jaltatia.ignite.jeelib.authority.EnableAuthority;
import com.jaltatia.ignite.jeelib.common.Errors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * The example's controller and AuthorityEntrance in an app that logs in by API token.
 */
@SpringBootTest(classes = TokenModeTest.TokenModeApp.class)
@AutoConfigureMockMvc
class TokenModeTest {
    /**
     * The nested class is the only configuration SpringBootTest loads, so only these two imported
     * beans and the auto-configuration join the context.
     */
    @EnableAutoConfiguration
    @EnableJeelib
    @EnableAuthority(value = EnableAuthority.AuthMode.TOKEN, apiUrlPrefix = "/api/")
    @Import({NoteController.class, ExampleAuthorityEntrance.class})
    static class TokenModeApp {
    }

    @Autowired
    private MockMvc mvc;

    @Test
    void tokenModeAsksAuthorityEntrance() throws Exception {
        // The test expects "change-me" to be accepted, giving error_code 0 and the same token
        // echoed back as result.
        mvc.perform(get("/api/token").param("token", "change-me"))
                .andExpect(jsonPath("$.error_code").value(0))
                .andExpect(jsonPath("$.result").value("change-me"));
        // No HTTP status is checked here, only the error_code field of the JSON body.
        mvc.perform(get("/api/token").param("token", "wrong"))
                .andExpect(jsonPath("$.error_code").value(Errors.ACCOUNT_UNAUTHORIZED_ERROR.getErrorCode()));
    }
}

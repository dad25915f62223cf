/*
 * Serves the note API under /api: an open hello, the session's cloud token, and adding and
 * querying notes. Each endpoint is gated by its @ApiPermission mask and answers with an ApiResult
 * carrying Errors.SUCCESS.
 */
package com.jaltatia.ignite.example.controller;

import com.jaltatia.ignite.example.Note;
import com.jaltatia.ignite.example.NoteRepository;
import com.jaltatia.ignite.jeelib.authority.ApiPermission;
import com.jaltatia.ignite.jeelib.basecloud.TokenHelper;
import com.jaltatia.ignite.jeelib.common.Errors;
import com.jaltatia.ignite.jeelib.domain.ApiResult;
import com.jaltatia.ignite.jeelib.domain.Grid;
import com.jaltatia.ignite.jeelib.preprocess.TracerHelper;
import com.jaltatia.ignite.jeelib.snowflake.SnowflakeHolder;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api")
public class NoteController {
    @Autowired
    private NoteRepository noteRepository;

    @Autowired
    private TokenHelper tokenHelper;

    /**
     * Open without login; answers with this request's id.
     */
    @ApiPermission(ApiPermission.IGNORE)
    @ResponseBody
    @GetMapping("/hello")
    public ApiResult hello() {
        return new ApiResult(Errors.SUCCESS, TracerHelper.getRequestId());
    }

    /**
     * The logged-in user's cloud token.
     */
    @ApiPermission(ApiPermission.USER)
    @ResponseBody
    @GetMapping("/token")
    public ApiResult token() {
        return new ApiResult(Errors.SUCCESS, tokenHelper.getToken());
    }

    /**
     * Site and user checks together; the tests see project 2 refused with
     * ACCOUNT_NO_SITE_PERMISSION_ERROR.
     */
    @ApiPermission(ApiPermission.SITE_API | ApiPermission.USER)
    @ResponseBody
    @PostMapping("/notes")
    public ApiResult addNote(@RequestParam("projectId") Long projectId, @RequestParam("title") String title) {
        // A projectId that isn't a number, such as "one", fails to bind before this body runs, and
        // the tests see SYSTEM_INTERNAL_ERROR.
        Note note = new Note();
        // Note's id has no generator, so a snowflake id is set before save.
        note.setId(SnowflakeHolder.nextId());
        note.setProjectId(projectId);
        note.setTitle(title);
        return new ApiResult(Errors.SUCCESS, noteRepository.save(note));
    }

    /**
     * The grid's filterAnd names the project, e.g. {"filterAnd":{"projectId":"1","title":"milk"}}.
     */
    @ApiPermission(ApiPermission.SITE_API | ApiPermission.USER)
    @ResponseBody
    @PostMapping("/notes/query")
    public ApiResult queryNotes(@RequestBody @Valid Grid<Note> grid) {
        // Filters come from NoteRepository's annotations. The tests see a grid without projectId
        // refused with PROJECT_ID_INVALID, and a limit of 5000 refused with PARAMS_WRONG_RANGE.
        return new ApiResult(Errors.SUCCESS, noteRepository.findAll(grid));
    }
}

/*
 * Part of the libphone_jni.so stand-in (included by phone_jni.c, after phone_sip.c, whose
 * server_request it uses): a registered account's provisioning, asked of its SIP server (the UC
 * server stand-in's SIP side, standin/ucserver/SipSide.java) with "PROVISION user"; the answer
 * "CONFIG xml" (a gs_provision document) is raised as "gs_config" account, xml, as an engine does
 * with the configuration its server provisions.
 */

static void provision(struct caller *c, int account)
{
    char key[16], state[64], user[256], request[300], xml[4096];
    if (g_nvram_class == NULL || account < 0 || account >= MAX_ACCOUNTS)
        return;
    snprintf(key, sizeof(key), ":492%d", account + 1);
    nvram_get(c->env, key, state, sizeof(state));
    if (strcmp(state, "Registered") != 0)
        return;
    nvram_get(c->env, ACCOUNT_KEYS[account][2], user, sizeof(user));
    snprintf(request, sizeof(request), "PROVISION %s\n", user);
    int fd = server_request(c, account, request);
    FILE *in = fd < 0 ? NULL : fdopen(fd, "r");
    if (in == NULL) {
        if (fd >= 0)
            close(fd);
        return;
    }
    if (fgets(xml, sizeof(xml), in) != NULL && strncmp(xml, "CONFIG ", 7) == 0) {
        xml[strcspn(xml, "\r\n")] = '\0';
        report(c, "gs_config", "is", account, xml + 7);
    }
    fclose(in);
}

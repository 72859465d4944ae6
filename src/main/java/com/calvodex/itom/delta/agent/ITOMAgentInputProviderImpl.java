package com.calvodex.itom.delta.agent;

import com.zoho.delta.agent.AgentInputProvider;
import com.zoho.delta.agent.PatchInfo;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Every consent and halt query answers false and no schedule time is supplied, so the agent gets
 * no user approval for EULA, self-signed, certificate import or hotswap prompts.
 */
public class ITOMAgentInputProviderImpl implements AgentInputProvider
{

    /**
     * Function will be called to check with user if EULA needs to be agreed
     *
     */
    @Override
    public boolean getEULAConsentForPatch(PatchInfo patchInfo) {
        return false;
    }

    /**
     * Function will be called to check with user if selfsigned certificate to be imported
     *
     */
    @Override
    public boolean getSelfSignedPatchConsent(PatchInfo patchInfo) {
        return false;
    }

    /**
     * Function gets called to check if the sync process needs to be resumed or halted
     *
     */
    @Override
    public boolean haltAgent() {
        return false;
    }

    /**
     * Always declines importing the given certificate, whatever it is.
     */
    @Override
    public boolean getConsentForImportCertificate(X509Certificate cert) {
        return false;
    }

    @Override
    public LocalDateTime getScheduleTime(LocalDateTime lastSuccessfulCheckTime, SimpleDateFormat dateformat) {
        // Returns null for any input, so no schedule time is supplied to the agent.
        return null;
    }

    @Override
    public boolean getHotswapConsent(List<PatchInfo> patchInfos) {
        return false;
    }
}

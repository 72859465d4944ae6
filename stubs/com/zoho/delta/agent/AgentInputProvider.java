// Stand-in for the patch agent's consent callbacks (com.zoho.delta.agent.AgentInputProvider): the agent
// asks the product before it installs or schedules a patch.
package com.zoho.delta.agent;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.List;

public interface AgentInputProvider {
	boolean getEULAConsentForPatch(PatchInfo patchInfo);

	boolean getSelfSignedPatchConsent(PatchInfo patchInfo);

	boolean haltAgent();

	boolean getConsentForImportCertificate(X509Certificate cert);

	LocalDateTime getScheduleTime(LocalDateTime lastSuccessfulCheckTime, SimpleDateFormat dateformat);

	boolean getHotswapConsent(List<PatchInfo> patchInfos);
}

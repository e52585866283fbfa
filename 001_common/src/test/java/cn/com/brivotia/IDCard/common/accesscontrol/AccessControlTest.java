/*
 * Loads rules from a temporary file into the static SecurityManager, then checks URL, service and
 * media permission while no licence is loaded. The rules are static state, so noRules clears them
 * after each test to keep one test from seeing another's rules.
 */
package cn.com.brivotia.IDCard.common.accesscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Access rules from a file, checked by SecurityManager against the licence. No licence file
 * exists, so ruled URLs and media types are refused.
 */
public class AccessControlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void noRules() {
		// Without this reset, rules from one test would stay in effect for the next.
		SecurityManager.setAccessRules(null);
	}

	@Test
	public void urlRulesCheckedAgainstTheLicence() throws Exception {
		File rules = tmp.newFile("accessrules.ini");
		// Each line maps a path to services and, after the slash, a comma-separated list of media
		// types.
		Files.write(rules.toPath(), "/auth=AUTHSERVICE/MATRIX1,TOKEN\n/media=*/MATRIX1\n".getBytes());
		SecurityManager.setAccessRules(AccessRules.loadAccessRules(rules.getPath()));
		assertEquals("MATRIX1", SecurityManager.getAccessRules().getAcceRule("/media").getAllowMedias().get(0));
		// A path with no rule is allowed.
		assertTrue(SecurityManager.checkUrlPermission("/open"));
		// Both ruled paths are refused because the licence does not grant what they name.
		assertFalse(SecurityManager.checkUrlPermission("/auth"));
		assertFalse(SecurityManager.checkUrlPermission("/media"));
	}

	@Test
	public void servicesAndMediaNeedTheLicence() {
		// System management passes without a licence; authentication and media types do not.
		assertTrue(SecurityManager.checkService(LicenceStore.SERVICE_SYSMANAGE));
		assertFalse(SecurityManager.checkService(LicenceStore.SERVICE_AUTH));
		assertFalse(SecurityManager.checkMediaType("MATRIX1"));
		try {
			// The folder is empty, so the load must fail with the not-found message.
			LicenceStore.loadLicence(new File(tmp.getRoot(), "licence").getPath());
			fail("missing licence loaded");
		} catch (Exception e) {
			assertEquals("Licence没有找到", e.getMessage());
		}
	}
}

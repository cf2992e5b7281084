package com.dravanix.service.encryption;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.IClientContext;
import com.dravanix.client.SecuPassException;
import com.dravanix.service.IAccountService;
import com.dravanix.testsupport.StandIn;
import com.dravanix.user.UserHelper;
import com.dravanix.util.SecuPassUtil;

import org.junit.jupiter.api.Test;

/** Activating SecuPass from the shares tab's overlay, and unlocking the private key through SecuPassDialog. */
class SecuPassTest {

	/** The overlay shows for a user without SecuPass; after activation the dialog's check passes and the key is unlocked. */
	@Test
	void activateAndUnlock() throws Exception {
		IClientContext ctx = StandIn.loginNewUser();
		assertFalse(UserHelper.isE2EAccount(ctx.getUser(true)));
		String policy = ctx.getServiceInstance(IAccountService.class).getSecupassRegex();
		assertFalse(SecuPassUtil.isSecuPassAllowed("short", policy));
		assertTrue(SecuPassUtil.isSecuPassAllowed("secret123", policy));

		StandIn.activateSecuPass(ctx, "secret123");
		assertTrue(UserHelper.isE2EAccount(ctx.getUser(true)));
		assertTrue(ctx.getServiceInstance(IEncryptionComposite.class).validateSecuPassKeyForLoggedInUser("secret123"));
		ctx.enableSecuPassAndUpdateSecuPassIfRequired("secret123");
		assertTrue(ctx.getPEMFormattedPrivateKey().contains("PRIVATE KEY"));
	}

	/** A wrong SecuPass fails the dialog's check, and unlocking with it throws and leaves the context without a key. */
	@Test
	void wrongSecuPassRefused() throws Exception {
		IClientContext ctx = StandIn.loginNewUser();
		StandIn.activateSecuPass(ctx, "secret123");
		assertFalse(ctx.getServiceInstance(IEncryptionComposite.class).validateSecuPassKeyForLoggedInUser("wrong-pass"));
		assertThrows(SecuPassException.class, () -> ctx.enableSecuPassAndUpdateSecuPassIfRequired("wrong-pass"));
		assertNull(ctx.getPEMFormattedPrivateKey());
	}
}

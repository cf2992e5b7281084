// Stands in for the product's server (not part of this project): IAccountService, the methods the client calls.
package com.dravanix.stub;

import com.dravanix.dto.KeyPairDTO;
import com.dravanix.dto.UserDTO;
import com.dravanix.exception.CannotChangeKeyPairException;
import com.dravanix.model.IUser;
import com.dravanix.util.HashUtil;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AccountService {

	private final Store store;

	public String getLoggedInUsername() {
		return store.me().getUser().getUsername();
	}

	public UserDTO findLoggedInUser() {
		return store.me().getUser();
	}

	public boolean isForcedToSetNewPassword(IUser user) {
		return false;
	}

	public boolean checkPasswordOfLoggedInUser(String password) {
		return password != null && password.equals(store.me().getPassword());
	}

	public String getSecupassRegex() {
		return store.settings.getProperty("secupass.regex");
	}

	public void registerKeyPairForLoggedInUser(KeyPairDTO keyPair) throws CannotChangeKeyPairException {
		Store.Account me = store.me();
		if (me.getUser().getPublicKey() != null || me.getEncryptedPrivateKey() != null) {
			throw new CannotChangeKeyPairException("A key pair is already registered for " + me.getUser().getUsername());
		}
		setKeyPair(me, keyPair);
	}

	/** Also used by the SecuPass change (EncryptionService.changePrivateKey). */
	static void setKeyPair(Store.Account account, KeyPairDTO keyPair) {
		account.setEncryptedPrivateKey(keyPair.getEncryptedPrivateKey());
		account.setSalt(keyPair.getSalt());
		account.getUser().setPublicKey(keyPair.getPublicKey());
		account.getUser().setPublicKeyHash(HashUtil.createSHA512(keyPair.getPublicKey()));
	}

	public String findSecuPassGenerationSaltOfLoggedInUser() {
		return store.me().getSalt();
	}

	/** The callers send the private key encrypted in the new SecuPass format, not a user uuid. */
	public void updateSecuPassVersionOfLoggedInUser(String encryptedPrivateKey) {
		store.me().setEncryptedPrivateKey(encryptedPrivateKey);
	}
}

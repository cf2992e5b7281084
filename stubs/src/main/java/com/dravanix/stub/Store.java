// Stands in for the product's server (not part of this project): all data of the stand-in, in memory.
package com.dravanix.stub;

import com.dravanix.dto.AccessDescriptorDTO;
import com.dravanix.dto.FileNodeDTO;
import com.dravanix.dto.FolderDTO;
import com.dravanix.dto.NodeDTO;
import com.dravanix.dto.ShareDTO;
import com.dravanix.dto.ShareMemberDTO;
import com.dravanix.dto.ShareMembershipDTO;
import com.dravanix.dto.UserDTO;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.SerializationUtils;
import org.springframework.security.access.AccessDeniedException;

/**
 * The stand-in's data. Every service call runs under the store's monitor (see StubServer), so nothing here
 * is synchronized on its own; handlers outside the invoker lock the store themselves.
 */
@Log4j2
public class Store {

	/** The session of the request being served; set by the root handler. */
	static final ThreadLocal<Session> CURRENT = new ThreadLocal<>();
	/** Membership states the client shows: new user, active member. */
	static final int MEMBER_NEW = 10;
	static final int MEMBER_ACTIVE = 30;

	@Getter
	@Setter
	@RequiredArgsConstructor
	static class Session {
		private final String id;
		private final String token;
		private final String userUuid;
		private long lastAccess = System.currentTimeMillis();
	}

	/** A user together with what only the server knows of him. */
	@Getter
	@Setter
	static class Account {
		private final UserDTO user = new UserDTO();
		/** null for users created by an invitation: they cannot log in. */
		private String password;
		private String encryptedPrivateKey;
		private String salt;
		private String homeShareUuid;
	}

	/** A user's membership in a share; pending while the member still waits for the access keys (level >= 20). */
	@Getter
	@Setter
	@AllArgsConstructor
	static class Membership {
		private final String uuid;
		private final String shareUuid;
		private final String userUuid;
		private final boolean owner;
		private int state;
		private long stateChangedTimestamp;
		private boolean pending;
	}

	/** A stored segment of a file: the bytes as received (ciphertext at level >= 20) and the plaintext length. */
	@Getter
	@AllArgsConstructor
	static class Segment {
		private final String uuid;
		private final byte[] bytes;
		private final long plainLength;
		private final String md5;
	}

	final Properties settings = new Properties();
	/** Accounts by user uuid. */
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, Session> sessionsByToken = new HashMap<>();
	/** Shares, folders and files by uuid. */
	final Map<String, NodeDTO> nodes = new LinkedHashMap<>();
	final Map<String, Membership> memberships = new LinkedHashMap<>();
	/** Access descriptors by uuid, in creation order. */
	final Map<String, AccessDescriptorDTO> descriptors = new LinkedHashMap<>();
	/** Segments by file uuid, then by index. */
	final Map<String, TreeMap<Integer, Segment>> segments = new HashMap<>();
	/** Files whose stored bytes are encrypted (uploaded at level >= 20). */
	final Set<String> encryptedFiles = new HashSet<>();
	/** The address clients reach the stand-in at (set when it starts serving), for the links its log hands on. */
	String baseUrl;

	/** Loads the settings from the given file, or from stub-server.properties on the classpath, and seeds the users. */
	public Store(Path settingsFile) throws IOException {
		if (settingsFile != null) {
			try (Reader in = Files.newBufferedReader(settingsFile, StandardCharsets.UTF_8)) {
				settings.load(in);
			}
		} else {
			try (InputStream in = Store.class.getResourceAsStream("/stub-server.properties")) {
				settings.load(in);
			}
		}
		settings.stringPropertyNames().stream().filter(k -> k.matches("user\\.[^.]+\\.password")).sorted().forEach(k -> {
			String name = k.substring(5, k.length() - 9);
			Account account = createAccount(name, settings.getProperty("user." + name + ".email"), settings.getProperty("user." + name + ".roles", ""),
					settings.getProperty(k));
			account.getUser().setName(settings.getProperty("user." + name + ".name", name));
			account.getUser().setLanguage(settings.getProperty("user." + name + ".language", "en"));
		});
	}

	static String uuid() {
		return UUID.randomUUID().toString();
	}

	// ---- users and sessions

	/** A new user with his permanent home share; without a password he cannot log in. */
	Account createAccount(String username, String email, String roles, String password) {
		Account account = new Account();
		account.setPassword(password);
		UserDTO user = account.getUser();
		user.setUuid(uuid());
		user.setUsername(username);
		user.setName(username);
		user.setEmail(email);
		user.setLanguage("en");
		user.setRoles(Arrays.stream(roles.split(",")).map(String::trim).filter(r -> !r.isEmpty()).collect(Collectors.toSet()));
		accounts.put(user.getUuid(), account);
		ShareDTO home = new ShareDTO(20);
		home.setName(settings.getProperty("home.share.name", "Home"));
		home.setPermanent(true);
		addNode(home, null);
		addMembership(home.getUuid(), user.getUuid(), true, false);
		account.setHomeShareUuid(home.getUuid());
		log.info("User {} <{}> created", username, email);
		return account;
	}

	/** The account whose address or user name is the given one (ignoring case), or null. */
	Account findAccount(String addressOrUsername) {
		return accounts.values().stream().filter(a -> addressOrUsername.equalsIgnoreCase(a.getUser().getEmail())
				|| addressOrUsername.equalsIgnoreCase(a.getUser().getUsername())).findFirst().orElse(null);
	}

	/** The account of the address, created (unable to log in) when unknown. */
	Account findOrCreateAccount(String address) {
		Account account = findAccount(address);
		return account != null ? account : createAccount(address, address, settings.getProperty("invited.roles", ""), null);
	}

	Session login(String username, String password) {
		Account account = findAccount(username);
		if (account == null || account.getPassword() == null || !account.getPassword().equals(password)) {
			return null;
		}
		Session session = new Session(uuid().replace("-", ""), uuid(), account.getUser().getUuid());
		sessions.put(session.getId(), session);
		sessionsByToken.put(session.getToken(), session);
		log.info("{} logged in", username);
		return session;
	}

	synchronized Session findSession(String id, String token) {
		Session session = id == null ? null : sessions.get(id);
		if (session == null && token != null) {
			session = sessionsByToken.get(token);
		}
		if (session != null) {
			session.setLastAccess(System.currentTimeMillis());
		}
		return session;
	}

	/** The account of the session being served. */
	Account me() {
		return accounts.get(CURRENT.get().getUserUuid());
	}

	/** The uuid of the user of the session being served. */
	String myUuid() {
		return CURRENT.get().getUserUuid();
	}

	UserDTO user(String uuid) {
		return accounts.get(uuid).getUser();
	}

	ShareMemberDTO member(String userUuid) {
		UserDTO user = user(userUuid);
		ShareMemberDTO member = new ShareMemberDTO();
		member.setUuid(user.getUuid());
		member.setName(user.getName());
		member.setAddress(user.getAddress());
		member.setPublicKey(user.getPublicKey());
		member.setPublicKeyHash(user.getPublicKeyHash());
		member.setPublicKeyLock(user.getPublicKeyLock());
		return member;
	}

	// ---- memberships

	Membership addMembership(String shareUuid, String userUuid, boolean owner, boolean pending) {
		boolean created = accounts.get(userUuid).getPassword() == null;
		Membership m = new Membership(uuid(), shareUuid, userUuid, owner, created ? MEMBER_NEW : MEMBER_ACTIVE, System.currentTimeMillis(), pending);
		memberships.put(m.getUuid(), m);
		return m;
	}

	Membership membership(String shareUuid, String userUuid) {
		return memberships.values().stream().filter(m -> m.getShareUuid().equals(shareUuid) && m.getUserUuid().equals(userUuid)).findFirst().orElse(null);
	}

	List<Membership> membershipsOf(String shareUuid) {
		return memberships.values().stream().filter(m -> m.getShareUuid().equals(shareUuid)).collect(Collectors.toList());
	}

	ShareMembershipDTO toDto(Membership m) {
		ShareMembershipDTO dto = new ShareMembershipDTO();
		dto.setUuid(m.getUuid());
		dto.setShareMember(member(m.getUserUuid()));
		dto.setOwner(m.isOwner());
		dto.setState(m.getState());
		dto.setStateChangedTimestamp(m.getStateChangedTimestamp());
		return dto;
	}

	// ---- nodes

	<T extends NodeDTO> T addNode(T node, String parentUuid) {
		node.setUuid(uuid());
		node.setParentUuid(parentUuid);
		nodes.put(node.getUuid(), node);
		return node;
	}

	List<NodeDTO> children(String folderUuid) {
		return nodes.values().stream().filter(n -> folderUuid.equals(n.getParentUuid())).collect(Collectors.toList());
	}

	/** The share (root) containing the node, or null when the node is unknown. */
	ShareDTO shareOf(String nodeUuid) {
		NodeDTO node = nodeUuid == null ? null : nodes.get(nodeUuid);
		while (node != null && node.getParentUuid() != null) {
			node = nodes.get(node.getParentUuid());
		}
		return (ShareDTO) node;
	}

	/** The share of the node if the user being served is a member of it, else null. */
	ShareDTO readableShareOf(String nodeUuid) {
		ShareDTO share = shareOf(nodeUuid);
		return share != null && membership(share.getUuid(), myUuid()) != null ? share : null;
	}

	/** The share of a node the user being served is a member of. */
	ShareDTO readable(String nodeUuid) {
		ShareDTO share = readableShareOf(nodeUuid);
		if (share == null) {
			throw denied("node " + nodeUuid);
		}
		return share;
	}

	/** The files of the node's subtree. */
	List<FileNodeDTO> files(String nodeUuid) {
		return subtree(nodeUuid).stream().filter(FileNodeDTO.class::isInstance).map(FileNodeDTO.class::cast).toList();
	}

	/** The node and everything below it, parents before children. */
	List<NodeDTO> subtree(String nodeUuid) {
		List<NodeDTO> result = new ArrayList<>(List.of(nodes.get(nodeUuid)));
		for (int i = 0; i < result.size(); i++) {
			if (result.get(i) instanceof FolderDTO) {
				result.addAll(children(result.get(i).getUuid()));
			}
		}
		return result;
	}

	/** Whether the node is the candidate or lies below it. */
	boolean isInside(String nodeUuid, String candidateUuid) {
		for (NodeDTO n = nodes.get(nodeUuid); n != null; n = n.getParentUuid() == null ? null : nodes.get(n.getParentUuid())) {
			if (n.getUuid().equals(candidateUuid)) {
				return true;
			}
		}
		return false;
	}

	/** Deletes the node with its subtree, segments and access descriptors; a share also loses its memberships. */
	void deleteNode(String nodeUuid) {
		for (NodeDTO n : subtree(nodeUuid)) {
			nodes.remove(n.getUuid());
			segments.remove(n.getUuid());
			encryptedFiles.remove(n.getUuid());
			descriptors.values().removeIf(d -> n.getUuid().equals(d.getAccessibleUuid()));
			memberships.values().removeIf(m -> m.getShareUuid().equals(n.getUuid()));
		}
	}

	/**
	 * Deep copy of the node into the target folder under the given name (null keeps the name). With content, files keep
	 * their bytes, state and access descriptors, because the bytes stay encrypted with the source file's key.
	 *
	 * @return source uuid to copy uuid, for every node copied
	 */
	Map<String, String> copyNode(String sourceUuid, String targetUuid, String name, boolean withContent) {
		Map<String, String> copies = new LinkedHashMap<>();
		for (NodeDTO source : subtree(sourceUuid)) {
			NodeDTO copy = SerializationUtils.clone(source);
			addNode(copy, source.getUuid().equals(sourceUuid) ? targetUuid : copies.get(source.getParentUuid()));
			if (name != null && source.getUuid().equals(sourceUuid)) {
				copy.setName(name);
			}
			copies.put(source.getUuid(), copy.getUuid());
			if (withContent && copy instanceof FileNodeDTO) {
				copyContent(source.getUuid(), copy.getUuid());
			}
		}
		return copies;
	}

	/** Gives the target file the source file's segments (as new segments), encryption flag and access descriptors. */
	void copyContent(String sourceFileUuid, String targetFileUuid) {
		TreeMap<Integer, Segment> copied = new TreeMap<>();
		segments.getOrDefault(sourceFileUuid, new TreeMap<>()).forEach((i, s) -> copied.put(i, new Segment(uuid(), s.getBytes(), s.getPlainLength(), s.getMd5())));
		segments.put(targetFileUuid, copied);
		if (encryptedFiles.contains(sourceFileUuid)) {
			encryptedFiles.add(targetFileUuid);
		}
		for (AccessDescriptorDTO d : descriptorsOf(sourceFileUuid)) {
			addDescriptor(new AccessDescriptorDTO(d.getUserUuid(), d.getAccessKey(), d.getPublicKeyHash(), targetFileUuid));
		}
	}

	// ---- access descriptors

	AccessDescriptorDTO addDescriptor(AccessDescriptorDTO descriptor) {
		descriptor.setUuid(uuid());
		descriptors.put(descriptor.getUuid(), descriptor);
		return descriptor;
	}

	List<AccessDescriptorDTO> descriptorsOf(String accessibleUuid) {
		return descriptors.values().stream().filter(d -> accessibleUuid.equals(d.getAccessibleUuid())).collect(Collectors.toList());
	}

	/** The user's descriptor for the accessible, preferring the one made for his current public key; or null. */
	AccessDescriptorDTO myDescriptor(String accessibleUuid) {
		String hash = me().getUser().getPublicKeyHash();
		return descriptorsOf(accessibleUuid).stream().filter(d -> myUuid().equals(d.getUserUuid()))
				.min(Comparator.comparing(d -> !d.getPublicKeyHash().equals(hash))).orElse(null);
	}

	boolean hasDescriptor(String accessibleUuid, String userUuid) {
		return descriptors.values().stream().anyMatch(d -> accessibleUuid.equals(d.getAccessibleUuid()) && userUuid.equals(d.getUserUuid()));
	}

	static AccessDeniedException denied(String what) {
		return new AccessDeniedException("Access denied: " + what);
	}
}

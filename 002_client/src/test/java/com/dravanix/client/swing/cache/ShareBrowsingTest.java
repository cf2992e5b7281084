package com.dravanix.client.swing.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravanix.client.IClientContext;
import com.dravanix.client.asynchronous.IPromise;
import com.dravanix.client.asynchronous.IResponseDelegate;
import com.dravanix.client.swing.share.model.NodesListWrapper;
import com.dravanix.client.swing.share.model.OwnerListWrapper;
import com.dravanix.client.swing.share.model.ShareListWrapper;
import com.dravanix.dto.FolderDTO;
import com.dravanix.model.IFolder;
import com.dravanix.model.INode;
import com.dravanix.model.IShare;
import com.dravanix.testsupport.StandIn;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;

/** Browsing the shares through the shares tab's ServiceWrapper and its three root views. */
class ShareBrowsingTest {

	private static List<String> names(List<? extends INode> nodes) {
		return nodes.stream().map(INode::getName).toList();
	}

	/** The list the login dialog preloads into the share cache. */
	@Test
	void shareListComesBack() throws Exception {
		IClientContext ctx = StandIn.loginNewUser();
		List<IShare> shares = StandIn.wrapper(ctx).findAllSharesByLoggedInUser();
		assertEquals(List.of("Home"), names(shares));
		assertEquals(shares, ctx.getShareCache().getShares());
	}

	/** All shares, by owner and list views; the tree's children, Esc to the parent, and the search's recursive walk. */
	@Test
	void viewsTreeAndSearch() throws Exception {
		IClientContext ctx = StandIn.loginNewUser();
		ServiceWrapper sw = StandIn.wrapper(ctx);
		IShare home = sw.findAllSharesByLoggedInUser().get(0);
		IFolder docs = (IFolder) sw.insertNode(new FolderDTO("Docs"), home);
		INode reports = sw.insertNode(new FolderDTO("Reports 2024"), docs);

		assertEquals(List.of(home), new ShareListWrapper(sw).getShareList());
		IShare owner = new OwnerListWrapper(sw).getShareList().get(0);
		assertEquals(ctx.getUser().getName(), owner.getName());
		assertEquals(List.of(home), sw.findChildren(owner));
		assertEquals(List.of(home), sw.findChildren(new NodesListWrapper(sw)));

		assertEquals(List.of("Docs"), names(sw.findChildren(home)));
		assertEquals(docs, sw.getParent(reports));
		assertEquals(home, sw.getShareByNode(reports));
		assertEquals(List.of("Reports 2024"), names(sw.findChildren(home, true).stream().filter(n -> n.getName().contains("Rep")).toList()));
	}

	/** Reload (ClientEventRefreshViews → clearOrRefreshShareCache on the root view) shows what another client changed. */
	@Test
	void reloadShowsOtherChanges() throws Exception {
		String user = StandIn.newUser();
		ServiceWrapper sw = StandIn.wrapper(StandIn.login(user, user));
		IShare home = sw.findAllSharesByLoggedInUser().get(0);
		assertTrue(sw.findChildren(home).isEmpty());
		ServiceWrapper other = StandIn.wrapper(StandIn.login(user, user));
		other.insertNode(new FolderDTO("From elsewhere"), other.findAllSharesByLoggedInUser().get(0));
		assertTrue(sw.findChildren(home).isEmpty());
		sw.clearOrRefreshShareCache(new ShareListWrapper(sw));
		assertEquals(List.of("From elsewhere"), names(sw.findChildren(home)));
	}

	/** A folder deleted by another client resolves its children lookup with no list; a delegate (tree, table) attached after that gets onSuccess too. */
	@Test
	void delegateAttachedAfterLookupOfGoneFolderGetsSuccess() throws Exception {
		String user = StandIn.newUser();
		ServiceWrapper sw = StandIn.wrapper(StandIn.login(user, user));
		ServiceWrapper other = StandIn.wrapper(StandIn.login(user, user));
		INode gone = other.insertNode(new FolderDTO("Gone"), other.findAllSharesByLoggedInUser().get(0));
		other.deleteNode(gone);
		IPromise promise = (IPromise) sw.findChildrenAsync(gone);
		CompletableFuture<String> first = new CompletableFuture<>();
		CompletableFuture<String> late = new CompletableFuture<>();
		promise.then(outcome(first));
		first.get(10, TimeUnit.SECONDS);
		// The service thread marks the promise fulfilled after its callbacks, then drops it from the outstanding lookups.
		StandIn.await(() -> sw.findChildrenAsync(gone) != promise);
		promise.then(outcome(late));
		assertEquals("success", late.getNow("none"));
	}

	private static IResponseDelegate<Object> outcome(CompletableFuture<String> outcome) {
		return new IResponseDelegate<Object>() {
			@Override
			public void onFailure(int errorCode, Exception exception, String additionalErrorMessage) {
				outcome.complete("failure");
			}

			@Override
			public void onSuccess(Object responseObject, JDialog dialog) {
				outcome.complete("success");
			}
		};
	}
}

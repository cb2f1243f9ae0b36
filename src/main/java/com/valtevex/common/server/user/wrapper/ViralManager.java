package com.valtevex.common.server.user.wrapper;

import com.valtevex.common.server.ConfParamsValtevexCommonServer;
import com.valtevex.common.server.user.IServerUserService;
import com.valtevex.common.shared.user.IViralUser;
import com.valtevex.common.shared.user.base.SharedBaseUser;

import java.io.UnsupportedEncodingException;

import org.xydra.base.Base;
import org.xydra.base.XId;
import org.xydra.base.id.UUID;
import org.xydra.base.rmof.XReadableModel;
import org.xydra.conf.annotations.RequireConfInstance;
import org.xydra.core.crypto.SHA2;
import org.xydra.env.Env;
import org.xydra.log.api.Logger;
import org.xydra.log.api.LoggerFactory;
import org.xydra.store.session.SessionModel;

/**
 * Utility class to update the user model when a signup in the signup wizard has
 * been successful.
 */
@RequireConfInstance({ IServerUserService.class })
public class ViralManager {
	
	private static final Logger log = LoggerFactory.getLogger(ViralManager.class);
	
	private static final int ID_LENGTH = 10;

	/** Used while the setting {@link ConfParamsValtevexCommonServer#shortIdSalt} is unset. */
	private static String SALT = "CHANGE_ME_SALT";

	// Links target below source in the viral graph and adds one to the successor counts of source
	// and of every hop above it; a target already placed there is left unchanged.
	public static void registerDirectSuccesor(SessionModel userModel, SharedBaseUser source, SharedBaseUser target) {
		assert source != null;
		
		// The user service is resolved on every call and is only needed to walk the hops above
		// source.
		IServerUserService userService = Env.get().conf().getResolver(IServerUserService.class).resolve();
		
		IViralUser targetUser = target.asViralUser();
		assert targetUser != null;
		
		// see if target has already been registered
		if(targetUser.getNumberOfHopsFromRoot() > 0) {
			log.info("User " + targetUser.getId() + " is already part of the viral graph (distance > 0)." +
					" Connection from " + source.getId() + " ignored.");
			return;
		}
		
		// 0-hoppers also have 0 direct forwards, so don't register user's with no hops but forwards
		if(targetUser.getDirectSuccessorCount() > 0) {
			log.info("User " + targetUser.getId() + " is already part of the viral graph (has successors). "
					+ "Connection from " + source.getId() + " ignored.");
			return;
		}

		// -- ok we have a brand new user now link up in the viral graph
		targetUser.setPreviousHopId(source.getId());
		
		IViralUser sourceHop = source.asViralUser();
		// Target sits one hop further from the root than source, e.g. source at 2 hops makes
		// target 3.
		targetUser.setNumberOfHopsFromRoot(sourceHop.getNumberOfHopsFromRoot() + 1);
		
		// increase various counts
		sourceHop.setDirectSuccesorCount(sourceHop.getDirectSuccessorCount() + 1);
		sourceHop.setTotalSuccessorCount(sourceHop.getTotalSuccessorCount() + 1);
		
		// add new direct successor
		userModel.loadObject(sourceHop.getObjectIdToLoad());
		sourceHop.addDirectSuccessorId(userModel, target.getId());
		
		// increase total count for all up-links in the viral graph
		XId previousHopId = sourceHop.getPreviousHopId();
		
		// Walks up through previous hops until one has no previous hop, adding one to each hop's
		// total successor count.
		while(previousHopId != null) {
			SharedBaseUser previousHop = userService.getUserById(previousHopId);
			assert previousHop != null :previousHopId + "";
			IViralUser previousViralHop = previousHop.asViralUser();
			previousViralHop.setTotalSuccessorCount(previousViralHop.getTotalSuccessorCount() + 1);
			previousHopId = previousViralHop.getPreviousHopId();
		}
		
	}
	
	/**
	 * NIH (not-invented-here) create random short id starting with 's'
	 * 
	 * @throws IllegalArgumentException if object with same email has been used before
	 */
	public static XId createUniqueShortObjectId(XReadableModel model, String email) throws IllegalArgumentException {
		// With an email the id is derived from it, so the same email always gives the same id;
		// without one it is random.
		XId id = createShortId(email);
		if(email == null) {
			int attempts = 0;
			// Random ids are redrawn while taken, for at most about a hundred retries; after that
			// the last id is returned even if taken.
			while(model.getObject(id) != null && attempts++ <= 100) {
				id = createShortId(email);
			}
			if(attempts >= 100) {
				log.error("Could not create another distinct short id, last attempt " + id);
			}
		} else {
		        // A derived id cannot be redrawn, so a taken id means this email was used before.
		        if(model.hasObject(id)) {
		                throw new IllegalArgumentException("email '"+email+"' has already been used ");
		        }
		}
		return id;
	}
	
	/* Creates a new 9 letter short-id. */
	public static XId createShortId(String email) {
		if(email == null) {
			// Random part of ID_LENGTH - 1 characters from an alphabet of 62, so with the prefix
			// the id is ID_LENGTH long.
			return toShortId(UUID.uuid(ID_LENGTH - 1, 62));
		}
		
		// Salting the email keeps the id from being the plain hash of the email; with a secret salt
		// set, the id of a known email cannot be computed from this code.
		String salt = Env.get().conf().getString(ConfParamsValtevexCommonServer.shortIdSalt);
		String s = (salt == null ? SALT : salt) + email;
        try {
        	// Use SHA-2 256 hash mapping s more or less randomly to 256 bits.
	        byte[] bytes = SHA2.digest256(s.getBytes("UTF-8"));
	        // convert to 64 hex chars
	        String hex = SHA2.bytesToHex(bytes);
	        // take first n digits
	        String idString = hex.substring(0, ID_LENGTH-1);
	        // Nine hex digits keep 36 of the 256 hash bits, so distinct emails can still collide.
	        return toShortId(idString);
        } catch(UnsupportedEncodingException e) {
	        // cannot happen in practice
	        throw new RuntimeException(e);
        }
		
	}
	
	private static XId toShortId(String hex) {
		return Base.toId("s"+hex);
	}

}

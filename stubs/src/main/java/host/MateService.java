/*
 * Stand-in for the device platform's mate system service (the union manager's "friends" service,
 * IFriendsManagerService): a plain service that keeps what the agent stores in it and answers from
 * that. It holds the accessory list, the agents' client states, the platform's files under
 * /data/system/friends, the registered fake-mode keys, and encrypts with a key of its own.
 */
package host;

import android.os.Bundle;
import android.util.Base64;

import com.samsung.android.sepunion.IFriendsManagerService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class MateService extends IFriendsManagerService.Stub {
    /** The service version this platform answers; the agent asks for 3 or 4. */
    private static final int VERSION = 4;
    /** The service of the device of the current run. */
    static MateService device;

    public final Map<String, Bundle> states = new HashMap<>();
    public final ArrayList<Bundle> accessories = new ArrayList<>();
    public final List<String> fakeModeKeys = new ArrayList<>();
    private final Map<String, String> files = new HashMap<>();
    private final SecretKey key;

    MateService() {
        try {
            key = KeyGenerator.getInstance("AES").generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static MateService device() {
        return device;
    }

    @Override
    public synchronized Bundle executeAction(int action, Bundle args) {
        Bundle reply = new Bundle();
        switch (action) {
            case 0x120001:
                reply.putParcelableArrayList("accessoryList", new ArrayList<>(accessories));
                return reply;
            case 0x120002: {
                String id = args.getString("stateId");
                int op = args.getInt("clientStateAction");
                if (op == 1) {
                    return states.containsKey(id) ? new Bundle(states.get(id)) : null;
                } else if (op == 0) {
                    states.put(id, args.getBundle("clientStateBundle"));
                } else {
                    states.remove(id);
                }
                return result(true);
            }
            case 0x120003:
                reply.putString("encryptResult", crypt(true, args.getString("encryptData")));
                return reply;
            case 0x120004:
                reply.putString("decryptResult", crypt(false, args.getString("decryptData")));
                return reply;
            case 0x120006:
                reply.putInt("paramInt0", VERSION);
                return reply;
            case 0x120007:
            case 0x120009:
                return result(fakeModeKeys.contains(args.getString("paramStr0")));
            case 0x120008:
                reply.putStringArrayList("paramList0", new ArrayList<>(fakeModeKeys));
                return reply;
            case 0x12000B:
                return result(args.getString("paramStr0") != null);
            case 0x12000E:
                files.put(args.getString("paramStr0"), args.getString("paramStr1"));
                return result(true);
            case 0x12000F:
                reply.putString("paramStr0", files.get(args.getString("paramStr0")));
                return reply;
            case 0x120013:
                return result(files.keySet().removeAll(args.getStringArrayList("paramStrA0")));
            default:
                return null;
        }
    }

    private static Bundle result(boolean value) {
        Bundle reply = new Bundle();
        reply.putBoolean("resultBoolean", value);
        return reply;
    }

    /** AES-GCM with the service's key; the IV leads the Base64 text. Null when the text isn't this device's. */
    private String crypt(boolean encrypt, String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            if (encrypt) {
                byte[] iv = new byte[12];
                new SecureRandom().nextBytes(iv);
                cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
                byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                byte[] out = new byte[iv.length + sealed.length];
                System.arraycopy(iv, 0, out, 0, iv.length);
                System.arraycopy(sealed, 0, out, iv.length, sealed.length);
                return Base64.encodeToString(out, Base64.NO_WRAP);
            }
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}

/*
 * Decrypts Base64 text using an RSA public key that ships as an app asset. getPublic reads the
 * asset named "publickey" as X.509-encoded bytes and builds the key from them. decrypt takes that
 * key and the encoded text and returns the plain UTF-8 string. One Cipher, created in the
 * constructor, is re-initialised on each decrypt call.
 */
package com.org.ep.serviceplusapp.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AsymmetricCryptography {
	private Cipher cipher;
	
	public AsymmetricCryptography() throws NoSuchAlgorithmException, NoSuchPaddingException{
		// "RSA" with no mode or padding lets the provider choose its default transformation.
		cipher = Cipher.getInstance("RSA");
	}


	public PublicKey getPublic(Context context) throws Exception{
		InputStream in = context.getAssets().open("publickey");
		byte[] keyBytes = getBytesFromInputStream(in,context);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(keySpec);
	}

	/**
	 * Copies the stream into memory in 2048-byte chunks until read returns -1. A read error
	 * returns null. The stream is closed in finally on every path.
	 */
	public static byte[] getBytesFromInputStream(InputStream is, Context context) {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(2048);
		int bufferSize = 2048;
		byte[] buffer = new byte[bufferSize];

		int len = 0;
		try {
			while ((len = is.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally{
      try {
        is.close();
        byteBuffer.close();
      } catch (IOException e) {
        e.printStackTrace();
      }

    }
		// Closing a ByteArrayOutputStream has no effect, so its bytes are still available here.
		return byteBuffer.toByteArray();

    }
	// On failure the input text is returned unchanged
	public String decrypt(String encrypt_text, PublicKey pb) {
		byte[] bytes;
		String text = encrypt_text;
		try {
			bytes = Base64.decode(encrypt_text, Base64.DEFAULT);
			// Decrypting with the public key undoes data encrypted with the matching private key.
			cipher.init(Cipher.DECRYPT_MODE, pb);
			// The decrypted bytes are read as UTF-8; any exception keeps text equal to the input.
			text = new String(cipher.doFinal(bytes), "utf-8");
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}

		return text;
	}
}

/*
 * Static helpers that read TURN/STUN attributes from ice4j Message responses, plus a parser for a
 * raw mapped address in ACAP response bytes. The attribute getters cast and dereference the result
 * of getAttribute without a check, so callers must make sure the attribute is present.
 * containsMessageIntegrity is the only one that tests for absence, by comparing the result with
 * null.
 */
package com.dortedex.lib.remoteaccess.turn;

import java.net.UnknownHostException;

import org.ice4j.StunException;
import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.attribute.Attribute;
import org.ice4j.attribute.ConnectionIdAttribute;
import org.ice4j.attribute.LifetimeAttribute;
import org.ice4j.attribute.NonceAttribute;
import org.ice4j.attribute.RealmAttribute;
import org.ice4j.attribute.XorMappedAddressAttribute;
import org.ice4j.message.Message;

public class ResponseHelper {

  public static byte[] parseNonceAttribute(Message response) {
    // NONCE attribute type
    NonceAttribute nonceAttribute = (NonceAttribute) response.getAttribute(Attribute.NONCE);
    return nonceAttribute.getNonce();
  }

  public static byte[] parseRealmAttribute(Message response) {
    // REALM attribute type
    RealmAttribute realmAttribute = (RealmAttribute) response.getAttribute(Attribute.REALM);
    return realmAttribute.getRealm();
  }

  public static int parseLifetime(Message response) {
    // LIFETIME attribute type
    LifetimeAttribute lifetimeAttribute = (LifetimeAttribute) response.getAttribute(Attribute.LIFETIME);
    return lifetimeAttribute.getLifetime();
  }

  public static int parseConnectionId(Message acceptedResponse) {
    // CONNECTION-ID attribute type
    ConnectionIdAttribute connectionIdAttribute = (ConnectionIdAttribute) acceptedResponse.getAttribute
        (Attribute.CONNECTION_ID);

    return connectionIdAttribute.getConnectionIdValue();
  }

  public static boolean containsMessageIntegrity(Message response) {
    // MESSAGE-INTEGRITY attribute type
    return response.getAttribute(Attribute.MESSAGE_INTEGRITY) != null;
  }

  public static TransportAddress parseXorMappedAddress(Message allocateSuccessResponse, byte[] transactionId) {
    // XOR-MAPPED-ADDRESS attribute type
    XorMappedAddressAttribute xorMappedAddressAttribute = (XorMappedAddressAttribute)
                 allocateSuccessResponse.getAttribute(Attribute.XOR_MAPPED_ADDRESS);
    // The address is stored XOR-encoded in the message, so decoding it needs the transaction ID of
    // the request.
    return xorMappedAddressAttribute.getAddress(transactionId);
  }

  /**
   * Expects at least 8 bytes: byte 1 is the family and must be 1 (IPv4), bytes 2 and 3 are the
   * port in big-endian order, and bytes 4 to 7 are the address.
   */
  public static TransportAddress parseMappedAddress(byte[] byteResponse) throws StunException {
    if (byteResponse[1] != 1) {
      throw new StunException("Wrong IP-family in ACAP response!");
    }

    // The high byte is sign-extended, but the char cast keeps only the low 16 bits. For example,
    // 0xC3 0x50 gives 0xFFFFC350, which becomes port 50000, and 0x1F 0x90 gives 8080.
    int portVal = ((byteResponse[2] << 8) | (0xff & byteResponse[3]));
    char port = (char) portVal;
    byte[] ip = new byte[4];
    System.arraycopy(byteResponse, 4, ip, 0, 4);

    try {
      return new TransportAddress(ip, port, Transport.TCP);
    } catch (UnknownHostException e) {
      throw new StunException(e);
    }
  }

}

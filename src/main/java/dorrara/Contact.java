/*
 * Holds one contact's identity, network endpoints, display data and links to its media source
 * thread and viewer panel. The email is checked and fixed in the constructor, and it has no
 * setter; every other field starts empty and is filled through setters. Every accessor is
 * synchronized on the instance, so a value written by one thread is seen by another. The
 * string-based setters parse their input and keep the old value when parsing fails. pickAddress
 * lets a caller move to the secondary address once the primary has been tried.
 */
package dorrara;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.net.InetAddress;

import javax.swing.ImageIcon;

import lombok.SneakyThrows;

class Contact {
    
    private String firstName;
    private String lastName;
    private String email;
    
    private int port;
    private String title;
    private String subtitle;
    private BufferedImage photo;
    private boolean active;
    
    private InetAddress primaryAddress;
    private InetAddress secondaryAddress;
    
    private ConnectionThread mediaSource;
    private ViewerPanel viewer;

    @SneakyThrows
    Contact(String email) {
        // Lombok's SneakyThrows lets this checked Exception escape a constructor that declares
        // none, so a Contact never exists with a null or rejected email.
        if (email == null || !MediaUtils.isValidEmail(email)) 
            throw new Exception("Invalid email address: " + email);
        this.email = email;
        firstName = null;
        lastName = null;
        primaryAddress = null;
        secondaryAddress = null;
        port = 0;
        title = null;
        subtitle = null;
        photo = null;
        active = false;
        mediaSource = null;
        viewer = null;
    }
    
    synchronized void setName(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    //ip address
    synchronized void setPrimaryHost(String host) {
        try {
            // If the name cannot be resolved, the exception is swallowed and the previous address,
            // null at first, stays in place.
            this.primaryAddress = InetAddress.getByName(host);
        } catch (Exception e) {
        }
    }

    synchronized void setPrimaryAddress(InetAddress addr) {
        this.primaryAddress = addr;
    }
    
    //ip address
    synchronized void setSecondaryHost(String host) {
        try {
            this.secondaryAddress = InetAddress.getByName(host);
        } catch (Exception e) {
        }
    }
    
    synchronized void setPort(String port) {
        try {
            // Non-numeric input such as "abc" leaves the port at its previous value, 0 when it was
            // never set.
            this.port = Integer.valueOf(port);
        } catch (Exception e) {
        }
    }
    
    synchronized void setTitle(String title) {
        this.title = title;
    }
    
    synchronized void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    synchronized void setPhoto(BufferedImage photo) {
        this.photo = photo;
    }
    
    synchronized void setActive(boolean active) {
        this.active = active;
    }

    synchronized void setMediaSource(ConnectionThread mediaSource) {
        this.mediaSource = mediaSource;
    }
    
    synchronized void setViewer(ViewerPanel viewer) {
        this.viewer = viewer;
    }
    
    synchronized String getFirstName() {
        return firstName;
    }
    
    synchronized String getLastName() {
        return lastName;
    }
    
    synchronized String getFullName() {
        // Unset names are concatenated as the text "null", so a fresh contact yields "null null".
        return firstName + " " + lastName;
    }
    
    synchronized String getEmail() {
        return email;
    }
    
    //a new address is supplied if it does not match previous request
    synchronized InetAddress pickAddress(InetAddress prev) {
        // With prev null or any address other than primary, the result is primary; with prev equal
        // to primary it is secondary, which may be null if no secondary host was set.
        return prev == null ? primaryAddress : !prev.equals(primaryAddress) ? primaryAddress : secondaryAddress;
    }
    
    synchronized int getPort() {
        return port;
    }
    
    synchronized String getTitle() {
        return title;
    }
    
    synchronized String getSubtitle() {
        return subtitle;
    }
    
    synchronized BufferedImage getPhoto() {
        return photo;
    }
    
    synchronized ImageIcon getPhotoIcon(Dimension newSize) {
        try {
            // Any exception while scaling is turned into a null icon, so callers must handle null.
            return new ImageIcon(MediaUtils.scaleImage(photo, newSize));
        } catch (Exception e) {
            return null;
        }

    }
    
    synchronized boolean isActive() {
        return active;
    }
    
    synchronized ConnectionThread getMediaSource() {
        return mediaSource;
    }
    
    synchronized ViewerPanel getViewer() {
        return viewer;
    } 
    
}

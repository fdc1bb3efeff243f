/*
 * Registration data built field by field through plain setters. Each setter only assigns, so any
 * field left unset stays null and nothing is checked here. The fields are also public and can be
 * written directly.
 */
package app.account.model;

public class RegistrationPayload {

    public String login;
    public String password;
    public String phone;
    public String email;
    public String country;
    public String locale;

    public void setLogin(String login) { this.login = login; }
    public void setPassword(String password) { this.password = password; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setEmail(String email) { this.email = email; }
    public void setCountry(String country) { this.country = country; }
    public void setLocale(String locale) { this.locale = locale; }
}

package app.chat;

public class ClientJsonBuilder {
}

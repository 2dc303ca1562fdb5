package project

// Parts of a User that the site sends and that the app reads nothing of.

class AvatarUrls

class CustomFields

class ProfileBannerUrls
